/*
 * Saves and loads the mobs of a chunk, with one NBT file per timestamp in a folder named after the
 * chunk. capture builds the list from the live world, put wraps it under "Entities" and writes it,
 * get reads it back, getTimestamps lists the saved instants, and delete removes one. A second put
 * at the same timestamp overwrites the earlier file.
 */
package org.quanoza.worldsmemory.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

/**
 * Snapshots des mobs d'un chunk : entities/<cx>.<cz>/<timestamp>.nbt, chaque mob avec son "id".
 */
public final class EntityStore {

    private final Path dir;

    public EntityStore(Path dir) { this.dir = dir; }

    /** NBT des mobs présents dans le chunk. */
    public static List<class_2487> capture(class_3218 world, class_1923 pos) {
        List<class_2487> mobs = new ArrayList<>();
        for (class_1297 e : world.method_27909()) {
            // Skips anything that is not a class_1308, any entity already removed, and any entity
            // whose chunk position is not pos.
            if (!(e instanceof class_1308) || e.method_31481() || !e.method_31476().equals(pos)) continue;
            class_2487 nbt = new class_2487();
            e.method_5647(nbt);
            // The registry id of the entity type is added next to the saved data, so a reader can
            // tell which type to recreate.
            nbt.method_10582("id", class_7923.field_41177.method_10221(e.method_5864()).toString());
            mobs.add(nbt);
        }
        return mobs;
    }

    public void put(class_1923 pos, long timestamp, List<class_2487> entities) throws IOException {
        class_2499 list = new class_2499();
        list.addAll(entities);
        class_2487 nbt = new class_2487();
        nbt.method_10566("Entities", list);
        // Creates the chunk folder on its first write; nothing happens if it already exists.
        Files.createDirectories(chunkDir(pos));
        Files.write(chunkDir(pos).resolve(timestamp + ".nbt"), WMChunkSerializer.toBytes(nbt));
    }

    /** Timestamps des snapshots du chunk, croissants. */
    public List<Long> getTimestamps(class_1923 pos) throws IOException {
        if (!Files.isDirectory(chunkDir(pos))) return new ArrayList<>();
        try (Stream<Path> files = Files.list(chunkDir(pos))) {
            // Each file name minus ".nbt" must parse as a long, or NumberFormatException is
            // thrown. Sorting is numeric, so 999 comes before 1000, unlike string order.
            return files.map(f -> Long.parseLong(f.getFileName().toString().replace(".nbt", ""))).sorted().toList();
        }
    }

    public List<class_2487> get(class_1923 pos, long timestamp) throws IOException {
        // readAllBytes throws an IOException if no file exists for this timestamp.
        class_2499 list = WMChunkSerializer.fromBytes(Files.readAllBytes(chunkDir(pos).resolve(timestamp + ".nbt")))
            .method_10554("Entities", class_2520.field_33260);
        List<class_2487> entities = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) entities.add(list.method_10602(i));
        return entities;
    }

    public boolean delete(class_1923 pos, long timestamp) throws IOException {
        // Returns false when there was no such file.
        return Files.deleteIfExists(chunkDir(pos).resolve(timestamp + ".nbt"));
    }

    /**
     * The folder is named "cx.cz"; chunk (-1, 3) gives "-1.3".
     */
    private Path chunkDir(class_1923 pos) { return dir.resolve(pos.field_9181 + "." + pos.field_9180); }
}
