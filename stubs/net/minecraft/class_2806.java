// Stand-in for Minecraft's ChunkStatus (class_2806): the stand-in only makes full chunks.
package net.minecraft;

public final class class_2806 {
    public static final class_2806 field_12803 = new class_2806();
}
