/*
 * Wraps each tryFlow call on class_3609 so that FLUIDE is pushed onto CauseContext when the method
 * starts and popped when it returns.
 */
package org.quanoza.worldsmemory.mixin;

import net.minecraft.class_3609;

import org.quanoza.worldsmemory.commit.CauseContext;
import org.quanoza.worldsmemory.commit.CauseModification;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks all fluid flow ticks as FLUIDE CauseContext.
 */
@Mixin(class_3609.class)
public class FlowableFluidMixin {

    /**
     * Each push here is matched by the pop in wm_post. Removing either one leaves CauseContext
     * unbalanced for every later caller.
     */
    @Inject(method = "tryFlow", at = @At("HEAD"))
    private void wm_pre(CallbackInfo ci) {
        CauseContext.push(CauseModification.FLUIDE);
    }

    @Inject(method = "tryFlow", at = @At("RETURN"))
    private void wm_post(CallbackInfo ci) {
        CauseContext.pop();
    }
}
