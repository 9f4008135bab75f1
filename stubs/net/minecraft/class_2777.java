// Stand-in for Minecraft's EntityPositionS2CPacket (class_2777).
package net.minecraft;

public record class_2777(int entityId, double x, double y, double z, byte yaw, byte pitch, boolean onGround) implements class_2596 {
    public class_2777(class_2540 buf) {
        this(buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readByte(), buf.readByte(), buf.readBoolean());
    }
}
