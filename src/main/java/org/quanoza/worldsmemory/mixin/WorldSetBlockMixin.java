/*
 * Hooks the return of the world's four-argument setBlockState and, when a cause sits on top of the
 * current thread's CauseContext stack and the call reported a change, marks the block's chunk
 * dirty in that dimension's WorldMemoryState.
 */
package org.quanoza.worldsmemory.mixin;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.quanoza.worldsmemory.commit.CauseContext;
import org.quanoza.worldsmemory.commit.CauseModification;
import org.quanoza.worldsmemory.commit.WorldMemoryState;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks the chunk of a changed block with the current CauseContext cause, if any.
 */
@Mixin(class_1937.class)
public class WorldSetBlockMixin {

    /**
     * Injecting at RETURN makes the call's boolean result readable, so calls that report no change
     * are not marked.
     */
    @Inject(method = "setBlockState(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/BlockState;II)Z", at = @At("RETURN"))
    private void wm_onSetBlock(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth,
                               CallbackInfoReturnable<Boolean> cir) {
        CauseModification cause = CauseContext.current();
        // Only class_3218 worlds are tracked, and block changes made with no cause pushed on this
        // thread are ignored.
        if (cause == null || !cir.getReturnValue() || !((Object) this instanceof class_3218 world)) return;
        WorldMemoryState wms = WorldMemoryState.get(world.method_27983());
        // No player UUID is recorded here, and a dimension without a registered state is skipped.
        if (wms != null) wms.getDirtyTracker().upgradeCause(new class_1923(pos), cause, null);
    }
}
