// Stand-in for Minecraft's FlowableFluid (class_3609): target of the mod's fluid mixin (the stand-in has no flowing fluids).
package net.minecraft;

public abstract class class_3609 {
}
