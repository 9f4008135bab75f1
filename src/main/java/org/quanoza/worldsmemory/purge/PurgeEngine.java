/*
 * Removes history entries from every chunk in a dimension's index, then deletes the objects no
 * remaining entry references and the entity snapshots stored at the removed timestamps. A
 * conditional purge asks its policy which entries go; an administrative purge removes every
 * chunk's whole history and appends a line to purge.log in dir.
 */
package org.quanoza.worldsmemory.purge;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;

import org.quanoza.worldsmemory.commit.WorldMemoryState;
import org.quanoza.worldsmemory.storage.HistoryIndex;
import org.quanoza.worldsmemory.storage.SnapshotEntry;

/**
 * Retire des entrées d'historique, puis les objets et snapshots d'entités qu'elles seules référençaient.
 */
public final class PurgeEngine {

    private final WorldMemoryState state;
    private final Path dir;

    public PurgeEngine(WorldMemoryState state, Path dir) {
        this.state = state;
        this.dir = dir;
    }

    /**
     * @throws IllegalArgumentException purge conditionnelle sans politique, administrative sans note
     */
    public PurgeResult execute(PurgeType type, PurgePolicy policy, String note) throws IOException {
        // Arguments are checked before anything is read or deleted, and AUCUNE returns all zeros
        // without touching storage.
        if (type == PurgeType.CONDITIONNELLE && policy == null)
            throw new IllegalArgumentException("une purge conditionnelle demande une politique");
        if (type == PurgeType.ADMINISTRATIVE && (note == null || note.isBlank()))
            throw new IllegalArgumentException("une purge administrative demande une note");
        if (type == PurgeType.AUCUNE) return new PurgeResult(0, 0, 0, 0);

        long now = System.currentTimeMillis();
        HistoryIndex index = state.getHistoryIndex();
        Set<String> referenced = new HashSet<>();
        int entries = 0, chunks = 0, entitySnapshots = 0;
        for (class_1923 c : index.chunks()) {
            List<SnapshotEntry> history = index.getHistory(c);
            // An administrative purge takes the whole history, leaving kept empty for every chunk,
            // so referenced stays empty and every stored object is deleted.
            List<SnapshotEntry> removed = type == PurgeType.ADMINISTRATIVE ? history : policy.select(history, now);
            List<SnapshotEntry> kept = new ArrayList<>(history);
            // removeAll drops each kept element equal to any removed one.
            kept.removeAll(removed);
            // Runs before the empty-removal skip, so untouched chunks also protect their objects;
            // an object shared by two chunks survives while either still keeps an entry using it.
            kept.forEach(e -> referenced.add(e.hash()));
            if (removed.isEmpty()) continue;
            index.replace(c, kept);
            entries += removed.size();
            chunks++;
            for (SnapshotEntry e : removed)
                if (state.getEntityStore().delete(c, e.timestamp())) entitySnapshots++;
        }
        int objects = 0;
        // Runs after all chunks so referenced is complete before any object is deleted.
        for (String hash : state.getObjectStore().hashes())
            if (!referenced.contains(hash) && state.getObjectStore().delete(hash)) objects++;

        PurgeResult result = new PurgeResult(entries, chunks, objects, entitySnapshots);
        if (type == PurgeType.ADMINISTRATIVE) {
            Files.createDirectories(dir);
            // Appends one line per administrative purge: the instant in ISO form, the type, the
            // quoted note and the summary.
            Files.writeString(dir.resolve("purge.log"), Instant.ofEpochMilli(now) + " ADMINISTRATIVE \"" + note + "\" : "
                + result.summary() + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return result;
    }
}
