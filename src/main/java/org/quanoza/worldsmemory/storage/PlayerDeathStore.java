/*
 * Keeps one NBT file per player UUID under dir, in WMChunkSerializer's byte form. save replaces
 * any earlier record, load gives null when there is none, and delete removes it.
 */
package org.quanoza.worldsmemory.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2487;

/**
 * NBT d'un joueur au moment de sa mort : deaths/<uuid>.nbt.
 */
public final class PlayerDeathStore {

    private final Path dir;

    public PlayerDeathStore(Path dir) { this.dir = dir; }

    public void save(UUID uuid, class_2487 nbt) throws IOException {
        Files.createDirectories(dir);
        Files.write(file(uuid), WMChunkSerializer.toBytes(nbt));
    }

    public boolean hasDeath(UUID uuid) { return Files.exists(file(uuid)); }

    /** NBT enregistré, ou null. */
    public class_2487 load(UUID uuid) throws IOException {
        // Checks existence first, so a player with no record gives null rather than a
        // NoSuchFileException.
        return hasDeath(uuid) ? WMChunkSerializer.fromBytes(Files.readAllBytes(file(uuid))) : null;
    }

    public void delete(UUID uuid) throws IOException { Files.deleteIfExists(file(uuid)); }

    private Path file(UUID uuid) { return dir.resolve(uuid + ".nbt"); }
}
