// Stand-in for Minecraft's Entity (class_1297): position, rotation, UUID and world, with its NBT (Pos, Rotation, UUID).
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private final class_1299<?> type;
    private class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private boolean removed;

    public class_1297(class_1299<?> type, class_1937 world) { this.type = type; this.world = world; }

    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return world; }
    public MinecraftServer method_5682() { return world.method_8503(); }
    public UUID method_5667() { return uuid; }
    public void method_5826(UUID uuid) { this.uuid = uuid; }
    public String method_5845() { return uuid.toString(); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public float method_5791() { return yaw; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49638(method_19538()); }
    public class_1923 method_31476() { return new class_1923(method_24515()); }
    /**
     * Returns the registry path as literal text, where Minecraft gives a custom name or the type's
     * translated name.
     */
    public class_2561 method_5477() { return class_2561.method_43470(class_7923.field_41177.method_10221(type).method_12832()); }
    public boolean method_31481() { return removed; }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public void method_5673(class_1304 slot, class_1799 stack) {}

    public void method_31472() {
        removed = true;
        if (world instanceof class_3218 w) w.removeEntity(this);
    }

    /** The stand-in's change of world, used by FabricDimensions.teleport. */
    public void moveToWorld(class_1937 world) { this.world = world; }

    /**
     * Writes only Pos, Rotation and UUID before the subclass data, where Minecraft also stores
     * motion, fire, air and other state.
     */
    public class_2487 method_5647(class_2487 nbt) {
        class_2499 pos = new class_2499(), rot = new class_2499();
        pos.add(x); pos.add(y); pos.add(z);
        rot.add(yaw); rot.add(pitch);
        nbt.method_10566("Pos", pos);
        nbt.method_10566("Rotation", rot);
        nbt.method_25927("UUID", uuid);
        method_5652(nbt);
        return nbt;
    }

    public void method_5651(class_2487 nbt) {
        class_2499 pos = nbt.method_10554("Pos", 6), rot = nbt.method_10554("Rotation", 5);
        method_5808(pos.method_10611(0), pos.method_10611(1), pos.method_10611(2), rot.method_10604(0), rot.method_10604(1));
        if (nbt.method_25928("UUID")) uuid = nbt.method_25926("UUID");
        method_5749(nbt);
    }

    protected void method_5652(class_2487 nbt) {}

    protected void method_5749(class_2487 nbt) {}
}
