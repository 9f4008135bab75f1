// Stand-in for Minecraft's ServerChunkManager (class_3215): the loaded chunks of a world (the forced ones and those
// within view distance of a player), read from and saved to the world's region folder as they load and unload.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;

public class class_3215 {
    private final class_3218 world;
    private final Path regionDir;
    private final Map<Long, class_2818> loaded = new HashMap<>();
    private final Set<Long> forced = new HashSet<>();

    class_3215(class_3218 world, Path regionDir) { this.world = world; this.regionDir = regionDir; }

    public class_2818 method_21730(int x, int z) { return loaded.get(class_1923.method_8331(x, z)); }

    public class_2818 method_12121(int x, int z, class_2806 status, boolean create) {
        class_2818 chunk = method_21730(x, z);
        return chunk != null || !create ? chunk : load(new class_1923(x, z));
    }

    boolean setForced(int x, int z, boolean force) {
        if (force) method_12121(x, z, class_2806.field_12803, true);
        return force ? forced.add(class_1923.method_8331(x, z)) : forced.remove(class_1923.method_8331(x, z));
    }

    private class_2818 load(class_1923 pos) {
        class_2818 chunk = new class_2818(pos);
        Path file = file(pos);
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                chunk.load(class_2507.method_10629(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        loaded.put(pos.method_8324(), chunk);
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, chunk);
        return chunk;
    }

    /** Loads the chunks near the world's players and unloads (saves) those nothing keeps loaded any more. */
    void tick() {
        Set<Long> wanted = new HashSet<>(forced);
        int view = world.method_8503().method_3760().method_14568();
        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            if (player.method_37908() != world) continue;
            class_1923 c = player.method_31476();
            for (int dx = -view; dx <= view; dx++)
                for (int dz = -view; dz <= view; dz++) {
                    wanted.add(class_1923.method_8331(c.field_9181 + dx, c.field_9180 + dz));
                    method_12121(c.field_9181 + dx, c.field_9180 + dz, class_2806.field_12803, true);
                }
        }
        // A chunk unloads here on the first tick that nothing wants it, with no delay as in
        // Minecraft, and no ServerChunkEvents.CHUNK_UNLOAD fires as it would with Fabric API.
        for (Long key : new HashSet<>(loaded.keySet()))
            if (!wanted.contains(key)) save(loaded.remove(key));
    }

    void saveAll() { loaded.values().forEach(this::save); }

    private void save(class_2818 chunk) {
        Path file = file(chunk.method_12004());
        try {
            if (chunk.isGenerated()) {
                Files.deleteIfExists(file);
                return;
            }
            Files.createDirectories(regionDir);
            try (OutputStream out = Files.newOutputStream(file)) {
                class_2507.method_10634(chunk.save(), out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Minecraft's region file r.<x>.<z>.mca holds 32 by 32 chunks and is named by region
     * coordinates; here each chunk gets a file of its own, named by its chunk coordinates.
     */
    private Path file(class_1923 pos) { return regionDir.resolve("r." + pos.field_9181 + "." + pos.field_9180 + ".mca"); }
}
