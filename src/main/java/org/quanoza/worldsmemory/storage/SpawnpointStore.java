/*
 * Holds player spawnpoints in memory and mirrors the whole map into one NBT file. The constructor
 * loads the file if present, and each set, or each clear that removes something, rewrites it
 * through save. get reads memory only, and I/O errors surface as UncheckedIOException.
 */
package org.quanoza.worldsmemory.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_2487;

/**
 * Spawnpoints des joueurs dans cette dimension, gardés dans spawnpoints.nbt.
 */
public final class SpawnpointStore {

    public record Entry(class_2338 pos, float angle, boolean forced) {}

    private final Path file;
    private final Map<UUID, Entry> entries = new ConcurrentHashMap<>();

    public SpawnpointStore(Path file) {
        this.file = file;
        try {
            if (!Files.exists(file)) return;
            class_2487 nbt = WMChunkSerializer.fromBytes(Files.readAllBytes(file));
            // Each key must be a UUID string, else UUID.fromString throws; missing fields read as
            // 0 or false.
            for (String key : nbt.method_10541()) {
                class_2487 e = nbt.method_10562(key);
                entries.put(UUID.fromString(key), new Entry(new class_2338(e.method_10550("X"), e.method_10550("Y"),
                    e.method_10550("Z")), e.method_10583("Angle"), e.method_10577("Forced")));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Entry get(UUID uuid) { return entries.get(uuid); }

    public void set(UUID uuid, Entry entry) {
        entries.put(uuid, entry);
        // If the write fails, the new entry stays in memory but not on disk until a later save
        // succeeds.
        save();
    }

    public void clear(UUID uuid) {
        if (entries.remove(uuid) != null) save();
    }

    private void save() {
        // The map is rebuilt from scratch each time, so cleared players vanish from the file.
        class_2487 nbt = new class_2487();
        entries.forEach((uuid, entry) -> {
            class_2487 e = new class_2487();
            e.method_10569("X", entry.pos().method_10263());
            e.method_10569("Y", entry.pos().method_10264());
            e.method_10569("Z", entry.pos().method_10260());
            e.method_10548("Angle", entry.angle());
            e.method_10556("Forced", entry.forced());
            nbt.method_10566(uuid.toString(), e);
        });
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, WMChunkSerializer.toBytes(nbt));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
