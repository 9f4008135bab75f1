// Stand-in for SpongePowered Mixin (unavailable here, no weaving): CallbackInfo, lets a callback cancel its method.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
