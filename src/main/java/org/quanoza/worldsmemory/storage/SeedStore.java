package org.quanoza.worldsmemory.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1923;
import net.minecraft.class_3218;

import org.quanoza.worldsmemory.Worldsmemory;

/**
 * État d'un chunk tel que le mod le voit charger la première fois : seeds/<cx>.<cz>.nbt.
 */
public final class SeedStore {

    private final Path dir;

    public SeedStore(Path dir) { this.dir = dir; }

    public boolean hasSeed(class_1923 pos) { return Files.exists(file(pos)); }

    /** Capture l'état actuel du chunk comme seed. */
    public void capture(class_3218 world, class_1923 pos) {
        try {
            Files.createDirectories(dir);
            Files.write(file(pos), WMChunkSerializer.toBytes(WMChunkSerializer.toNbt(world, pos)));
        } catch (IOException e) {
            Worldsmemory.LOGGER.error("[WM] Erreur capture seed {}", pos, e);
        }
    }

    /** Octets du seed, ou null si le chunk n'en a pas. */
    public byte[] load(class_1923 pos) throws IOException {
        return hasSeed(pos) ? Files.readAllBytes(file(pos)) : null;
    }

    private Path file(class_1923 pos) { return dir.resolve(pos.field_9181 + "." + pos.field_9180 + ".nbt"); }
}
