// Stand-in for Minecraft's Properties (class_2741): the block state properties of the stand-in's blocks.
package net.minecraft;

public final class class_2741 {
    public static final class_2758 field_12538 = class_2758.method_11867("level", 0, 15);
}
