// Stand-in for Minecraft's EntityAnimationS2CPacket (class_2616).
package net.minecraft;

public record class_2616(int entityId, int animation) implements class_2596 {
    public static final int field_33295 = 0;
    public static final int field_33298 = 3;

    public class_2616(class_2540 buf) { this(buf.method_10816(), buf.readUnsignedByte()); }
}
