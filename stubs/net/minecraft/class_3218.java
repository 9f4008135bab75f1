// Stand-in for Minecraft's ServerWorld (class_3218): blocks through its chunk manager, its entities, forced chunks.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final class_3215 chunkManager;
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path directory) {
        super(server, key);
        chunkManager = new class_3215(this, directory.resolve("region"));
    }

    public class_3215 method_14178() { return chunkManager; }

    private class_2818 chunk(class_2338 pos) {
        return chunkManager.method_12121(pos.method_10263() >> 4, pos.method_10260() >> 4, class_2806.field_12803, true);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) { return chunk(pos).method_8320(pos); }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored: setting a block here causes no neighbor, block entity or client
        // updates, which Minecraft chooses by these flags.
        return pos.method_10264() >= method_31607() && pos.method_10264() < method_31600() && chunk(pos).set(pos, state);
    }

    public boolean method_17988(int x, int z, boolean forced) { return chunkManager.setForced(x, z, forced); }

    public boolean method_8649(class_1297 entity) { return entities.putIfAbsent(entity.method_5667(), entity) == null; }

    public Iterable<class_1297> method_27909() { return new ArrayList<>(entities.values()); }


    /** The stand-in's removal of an entity from this world (discard, teleport to another world). */
    public void removeEntity(class_1297 entity) { entities.remove(entity.method_5667(), entity); }

    public void tick() { chunkManager.tick(); }

    public void save() { chunkManager.saveAll(); }
}
