/*
 * Keeps each chunk's snapshot history as a text log, one file per chunk under dir, with a cache
 * filled on first read. Writers change the file before the cached list, and callers only get
 * immutable copies. chunks reads file names only, and getAtOrBefore relies on each log being in
 * ascending timestamp order.
 */
package org.quanoza.worldsmemory.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_1923;

import org.quanoza.worldsmemory.commit.CauseModification;

/**
 * Historique des snapshots par chunk, du plus ancien au plus récent :
 * history/<cx>.<cz>.log, une ligne "timestamp;hash;cause;joueur" par entrée.
 */
public final class HistoryIndex {

    private final Path dir;
    private final Map<class_1923, List<SnapshotEntry>> cache = new HashMap<>();

    public HistoryIndex(Path dir) { this.dir = dir; }

    public synchronized List<SnapshotEntry> getHistory(class_1923 pos) throws IOException {
        List<SnapshotEntry> history = cache.get(pos);
        if (history == null) {
            history = new ArrayList<>();
            Path file = file(pos);
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    // The -1 limit keeps a trailing empty field, so "42;9f3c;<cause>;" still
                    // splits into four parts, and the empty last one becomes a null player; a
                    // plain split would drop it and f[3] would throw.
                    String[] f = line.split(";", -1);
                    // A malformed line throws before cache.put, so nothing is cached and the next
                    // call reads the file again.
                    history.add(new SnapshotEntry(Long.parseLong(f[0]), f[1], CauseModification.valueOf(f[2]),
                        f[3].isEmpty() ? null : UUID.fromString(f[3])));
                }
            }
            cache.put(pos, history);
        }
        // Returns a copy, so callers cannot change the cache and later appends do not show in
        // lists already returned.
        return List.copyOf(history);
    }

    /** Dernière entrée dont le timestamp est ≤ ts, ou null. */
    public SnapshotEntry getAtOrBefore(class_1923 pos, long ts) throws IOException {
        SnapshotEntry found = null;
        // With timestamps 10, 20 and 30, ts 25 gives the 20 entry, ts 30 gives the 30 entry and ts
        // 5 gives null.
        for (SnapshotEntry e : getHistory(pos)) {
            if (e.timestamp() > ts) break;
            found = e;
        }
        return found;
    }

    public synchronized void append(class_1923 pos, SnapshotEntry entry) throws IOException {
        // Loads the log first. Otherwise cache.get below gives null, and a later lazy load would
        // already contain this line, so the add would list it twice.
        getHistory(pos);
        Files.createDirectories(dir);
        Files.writeString(file(pos), line(entry), StandardCharsets.UTF_8,
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        cache.get(pos).add(entry);
    }

    /** Remplace tout l'historique du chunk (purge). */
    public synchronized void replace(class_1923 pos, List<SnapshotEntry> entries) throws IOException {
        StringBuilder sb = new StringBuilder();
        entries.forEach(e -> sb.append(line(e)));
        // An empty list deletes the file, so chunks stops listing this chunk.
        if (entries.isEmpty()) Files.deleteIfExists(file(pos));
        else Files.writeString(file(pos), sb, StandardCharsets.UTF_8);
        cache.put(pos, new ArrayList<>(entries));
    }

    /** Chunks qui ont un historique. */
    public List<class_1923> chunks() throws IOException {
        List<class_1923> chunks = new ArrayList<>();
        if (!Files.isDirectory(dir)) return chunks;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : files.toList()) {
                // Parses "<cx>.<cz>.log", so "-3.7.log" splits into -3, 7 and log. A name without
                // two leading integers makes parseInt throw.
                String[] xz = f.getFileName().toString().split("\\.");
                chunks.add(new class_1923(Integer.parseInt(xz[0]), Integer.parseInt(xz[1])));
            }
        }
        return chunks;
    }

    private static String line(SnapshotEntry e) {
        return e.timestamp() + ";" + e.hash() + ";" + e.cause().name() + ";"
            + (e.playerUuid() == null ? "" : e.playerUuid()) + "\n";
    }

    private Path file(class_1923 pos) { return dir.resolve(pos.field_9181 + "." + pos.field_9180 + ".log"); }
}
