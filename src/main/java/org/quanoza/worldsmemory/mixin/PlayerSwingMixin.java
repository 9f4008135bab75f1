/*
 * Hooks the start of swingHand on class_1309 and passes player swings to PlayerActionTracker with
 * the player's UUID, the wall-clock time in milliseconds and the hand. Because require = 0 makes
 * the injection optional, loading goes on even if no target is found.
 */
package org.quanoza.worldsmemory.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.quanoza.worldsmemory.oracle.OracleDimension;
import org.quanoza.worldsmemory.oracle.PlayerActionTracker;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public class PlayerSwingMixin {

    // Records server-side player swings, except in the Oracle dimension
    @Inject(method = "swingHand(Lnet/minecraft/util/Hand;)V", at = @At("HEAD"), require = 0)
    private void wm_onSwing(class_1268 hand, CallbackInfo ci) {
        // Only class_3222 instances go on; any other class_1309 returns here.
        if (!((Object) this instanceof class_3222 player)) return;
        // The world must be a class_3218, and its key from method_27983 decides the Oracle check
        // below.
        if (!(player.method_37908() instanceof class_3218 world)) return;
        if (OracleDimension.isOracle(world.method_27983())) return;
        PlayerActionTracker.recordSwing(player.method_5667(), System.currentTimeMillis(), hand);
    }
}
