package org.quanoza.worldsmemory.mixin;

import net.minecraft.class_1541;
import net.minecraft.class_3218;

import org.quanoza.worldsmemory.commit.WorldMemoryState;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin on TntEntity tick: on the first tick of a primed TNT entity, reports it
 * to the TntChainTracker of the WorldMemoryState of its dimension.
 *
 * If that dimension has no WorldMemoryState, this mixin is a no-op.
 */
@Mixin(class_1541.class)
public class TntEntityMixin {

    @Unique
    private boolean wm_tracked = false;

    @Inject(method = "tick", at = @At("HEAD"))
    private void wm_onFirstTick(CallbackInfo ci) {
        if (wm_tracked) return;
        // Set before the world and state checks, so a TNT whose dimension has no state is never
        // retried on later ticks.
        wm_tracked = true;
        class_1541 tnt = (class_1541) (Object) this;
        if (!(tnt.method_37908() instanceof class_3218 world)) return;

        // WorldMemoryState dans la dimension de la TNT
        WorldMemoryState wms = WorldMemoryState.get(world.method_27983());
        if (wms == null) return; // pas de WMS pour cette dimension

        // Passes the server tick count, the same clock CommitScheduler hands to the tracker's
        // tick.
        wms.getTntChainTracker().onTntPrimed(
            world,
            tnt.method_19538(),
            tnt.method_5667(),
            tnt.method_6969(),
            world.method_8503().method_3780()
        );
    }
}
