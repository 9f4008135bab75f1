// Stand-in for Minecraft's EntitySetHeadYawS2CPacket (class_2726).
package net.minecraft;

public record class_2726(int entityId, byte headYaw) implements class_2596 {
    public class_2726(class_2540 buf) { this(buf.method_10816(), buf.readByte()); }
}
