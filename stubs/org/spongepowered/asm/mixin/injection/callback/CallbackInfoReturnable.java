// Stand-in for SpongePowered Mixin (unavailable here, no weaving): CallbackInfoReturnable, a CallbackInfo carrying a return value.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public R getReturnValue() { return returnValue; }
    public void setReturnValue(R returnValue) { this.returnValue = returnValue; cancel(); }
}
