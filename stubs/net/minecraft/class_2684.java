// Stand-in for Minecraft's EntityS2CPacket (class_2684): relative moves and rotations of an entity.
package net.minecraft;

public interface class_2684 extends class_2596 {
    record class_2685(int entityId, short deltaX, short deltaY, short deltaZ, boolean onGround) implements class_2684 {}

    record class_2686(int entityId, short deltaX, short deltaY, short deltaZ, byte yaw, byte pitch, boolean onGround)
            implements class_2684 {}

    record class_2687(int entityId, byte yaw, byte pitch, boolean onGround) implements class_2684 {}
}
