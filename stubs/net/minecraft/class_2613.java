// Stand-in for Minecraft's PlayerSpawnS2CPacket (class_2613).
package net.minecraft;

import java.util.UUID;

public record class_2613(int entityId, UUID uuid, double x, double y, double z, byte yaw, byte pitch) implements class_2596 {
    public class_2613(class_2540 buf) {
        this(buf.method_10816(), buf.method_10790(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readByte(), buf.readByte());
    }
}
