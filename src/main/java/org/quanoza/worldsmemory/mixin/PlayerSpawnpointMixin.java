/*
 * Applies an empty mixin to class_1657, adding no fields, methods or injections.
 */
package org.quanoza.worldsmemory.mixin;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1657.class)
public abstract class PlayerSpawnpointMixin {
}
