/*
 * Keeps the memory of one dimension: its stores, its modified-chunk marks and the commits that
 * write them out. Construction detects a session that never reached shutdown through a leftover
 * lock file, writes a fresh lock and opens every store under the dimension's directory. Marks come
 * in through the DirtyTracker (block changes, mob kills, player deaths, TNT chains), move into the
 * immediate queue via queueImmediate or queueDirtyChunks, and are written by drainImmediateQueue.
 * That drain serializes each chunk into the object store, appends a history entry when the content
 * changed, and saves the chunk's entities. States are registered per dimension key by create,
 * found by get, and must be closed by shutdown, which flushes what is left and deletes the lock.
 */
package org.quanoza.worldsmemory.commit;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.quanoza.worldsmemory.Worldsmemory;
import org.quanoza.worldsmemory.storage.EntityStore;
import org.quanoza.worldsmemory.storage.HistoryIndex;
import org.quanoza.worldsmemory.storage.ObjectStore;
import org.quanoza.worldsmemory.storage.PlayerDeathStore;
import org.quanoza.worldsmemory.storage.SeedStore;
import org.quanoza.worldsmemory.storage.SnapshotEntry;
import org.quanoza.worldsmemory.storage.SpawnpointStore;
import org.quanoza.worldsmemory.storage.WMChunkSerializer;

/**
 * Mémoire d'une dimension : ses stores, ses chunks modifiés et leurs commits.
 */
public final class WorldMemoryState {

    /**
     * One state per dimension key: create replaces any earlier entry for the same key, and get
     * returns null for a key never created or already removed.
     */
    private static final Map<class_5321<class_1937>, WorldMemoryState> STATES = new ConcurrentHashMap<>();
    /**
     * Present from construction until shutdown deletes it, so finding it at startup means the
     * previous session ended without shutdown.
     */
    private static final String LOCK_FILE = "session.lock";

    private final class_5321<class_1937> key;
    private final Path dir;
    /**
     * False when the lock file already existed at construction; in that case the first new
     * snapshot of each chunk this session is labelled POST_CRASH instead of its real cause.
     */
    private final boolean estFiable;
    private final ObjectStore objectStore;
    private final HistoryIndex historyIndex;
    private final SeedStore seedStore;
    private final EntityStore entityStore;
    private final PlayerDeathStore playerDeathStore;
    private final SpawnpointStore spawnpointStore;
    private final DirtyTracker dirtyTracker = new DirtyTracker();
    private final TntChainTracker tntChainTracker = new TntChainTracker(this);
    private final CommitScheduler scheduler = new CommitScheduler(this);
    /**
     * Marks waiting for the next drain, in insertion order, guarded by this object's monitor; a
     * chunk appears at most once, holding its gravest cause.
     */
    private final Map<class_1923, DirtyTracker.Mark> immediateQueue = new LinkedHashMap<>();
    /** Chunks déjà snapshotés depuis un démarrage après crash (les autres seront POST_CRASH). */
    private final Set<class_1923> snapshotSinceCrash = new HashSet<>();
    /**
     * Set by each drain so shutdown can flush with the same server; volatile so shutdown sees the
     * value written by the last drain whichever thread ran it; null until the first drain.
     */
    private volatile MinecraftServer server;

    private WorldMemoryState(class_5321<class_1937> key, Path dir) throws IOException {
        this.key = key;
        this.dir = dir;
        Path lock = dir.resolve(LOCK_FILE);
        // Checked before the new lock is written, otherwise every start would look like a crash.
        estFiable = !Files.exists(lock);
        if (!estFiable) Worldsmemory.LOGGER.warn("[WM] Crash détecté à l'init pour {}", key.method_29177());
        Files.createDirectories(dir);
        // Only the file's presence matters; its content is the start time in milliseconds.
        Files.writeString(lock, Long.toString(System.currentTimeMillis()));
        objectStore = new ObjectStore(dir.resolve("objects"));
        historyIndex = new HistoryIndex(dir.resolve("history"));
        seedStore = new SeedStore(dir.resolve("seeds"));
        entityStore = new EntityStore(dir.resolve("entities"));
        playerDeathStore = new PlayerDeathStore(dir.resolve("deaths"));
        spawnpointStore = new SpawnpointStore(dir.resolve("spawnpoints.nbt"));
    }

    /**
     * The state is registered only after the lock and all stores were set up; any IOException is
     * rethrown unchecked and nothing is registered.
     */
    public static WorldMemoryState create(class_5321<class_1937> key, Path dir) {
        try {
            WorldMemoryState state = new WorldMemoryState(key, dir);
            STATES.put(key, state);
            return state;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static WorldMemoryState get(class_5321<class_1937> key) { return STATES.get(key); }

    public static void remove(class_5321<class_1937> key) { STATES.remove(key); }

    public boolean isEstFiable() { return estFiable; }
    public Path getWorldMemoryDir() { return dir; }
    public CommitScheduler getScheduler() { return scheduler; }
    public DirtyTracker getDirtyTracker() { return dirtyTracker; }
    public TntChainTracker getTntChainTracker() { return tntChainTracker; }
    public ObjectStore getObjectStore() { return objectStore; }
    public HistoryIndex getHistoryIndex() { return historyIndex; }
    public SeedStore getSeedStore() { return seedStore; }
    public EntityStore getEntityStore() { return entityStore; }
    public PlayerDeathStore getPlayerDeathStore() { return playerDeathStore; }
    public SpawnpointStore getSpawnpointStore() { return spawnpointStore; }

    /** Passe tous les chunks modifiés dans la file de commit immédiat. */
    public synchronized void queueDirtyChunks() {
        // takeAll empties the tracker under its own lock, so a mark is moved exactly once; each
        // one is merged into the queue by gravity.
        dirtyTracker.takeAll().forEach(this::enqueue);
    }

    /** Passe le chunk dans la file de commit immédiat s'il est modifié. */
    public synchronized void queueImmediate(class_1923 pos) {
        // Taking the mark clears it from the tracker, so the chunk cannot be committed twice; a
        // chunk with no mark is ignored, e.g. a TNT chain queueing a chunk nothing has changed yet
        // does nothing.
        DirtyTracker.Mark mark = dirtyTracker.take(pos);
        if (mark != null) enqueue(pos, mark);
    }

    private void enqueue(class_1923 pos, DirtyTracker.Mark mark) {
        // If the chunk is already queued the graver cause wins: queued ENTITE (2) then EXPLOSION
        // (4) leaves EXPLOSION; at equal priority the first mark and its player are kept.
        immediateQueue.merge(pos, mark, DirtyTracker.Mark::gravest);
    }

    /** Commite les chunks de la file immédiate. */
    public void drainImmediateQueue(MinecraftServer server) {
        this.server = server;
        Map<class_1923, DirtyTracker.Mark> batch;
        // The batch is copied and the queue cleared under the lock, while the slow commits run
        // outside it, so marks queued during the commits wait for the next drain.
        synchronized (this) {
            if (immediateQueue.isEmpty()) return;
            batch = new LinkedHashMap<>(immediateQueue);
            immediateQueue.clear();
        }
        class_3218 world = server.method_3847(key);
        if (world == null) return;
        long start = System.nanoTime();
        batch.forEach((pos, mark) -> commit(world, pos, mark));
        if (Worldsmemory.DEBUG_TIMING) {
            Worldsmemory.LOGGER.info("[WM] [TIMING] {} chunk(s) commités en {} ms", batch.size(),
                String.format("%.2f", (System.nanoTime() - start) / 1e6));
        }
    }

    private void commit(class_3218 world, class_1923 pos, DirtyTracker.Mark mark) {
        try {
            long now = System.currentTimeMillis();
            // The history gets a new entry only when this hash differs from the latest entry's, so
            // a commit whose blocks are unchanged adds nothing to the history but still saves
            // entities below.
            String hash = objectStore.store(WMChunkSerializer.toBytes(WMChunkSerializer.toNbt(world, pos)));
            List<SnapshotEntry> history = historyIndex.getHistory(pos);
            if (history.isEmpty() || !history.get(history.size() - 1).hash().equals(hash)) {
                // The short-circuit means snapshotSinceCrash is only touched after a crash; add
                // returns true once per chunk, so only that chunk's first new entry this session
                // becomes POST_CRASH.
                boolean postCrash = !estFiable && snapshotSinceCrash.add(pos);
                historyIndex.append(pos, new SnapshotEntry(now, hash,
                    postCrash ? CauseModification.POST_CRASH : mark.cause(), mark.playerUuid()));
            }
            // Entities are stored under the same now as the history entry, which is what lets a
            // rollback find the mobs matching a restored snapshot by exact timestamp.
            entityStore.put(pos, now, EntityStore.capture(world, pos));
        } catch (IOException e) {
            // A failing chunk is logged and skipped; the rest of the batch still commits.
            Worldsmemory.LOGGER.error("[WM] Erreur commit chunk {}", pos, e);
        }
    }

    /** Mort d'un joueur : son NBT est gardé et son chunk commité aussitôt. */
    public void capturePlayerDeath(class_3222 player) {
        try {
            // A failed save is only logged; the chunk is still marked and queued below.
            playerDeathStore.save(player.method_5667(), player.method_5647(new class_2487()));
        } catch (IOException e) {
            Worldsmemory.LOGGER.error("[WM] Erreur capture mort joueur {}", player.method_5667(), e);
        }
        class_1923 pos = player.method_31476();
        // The mark carries the player's UUID; if the chunk already holds a graver cause such as
        // EXPLOSION, that cause stays.
        dirtyTracker.upgradeCause(pos, CauseModification.JOUEUR, player.method_5667());
        // Moving the chunk straight into the immediate queue gets it committed on the next drain
        // instead of waiting for a general flush.
        queueImmediate(pos);
    }

    /** Mob tué par un joueur : mobs du chunk gardés (le mourant inclus), chunk marqué ENTITE. */
    public void capturePlayerKillEntity(class_3218 world, class_1297 entity, UUID killerUuid) {
        class_1923 pos = entity.method_31476();
        try {
            // Mobs are captured right away, while the dying one is still in the world; the chunk
            // is only marked, not queued, so its blocks wait for a later queueImmediate or
            // queueDirtyChunks.
            entityStore.put(pos, System.currentTimeMillis(), EntityStore.capture(world, pos));
        } catch (IOException e) {
            Worldsmemory.LOGGER.error("[WM] Erreur capture entités {}", pos, e);
        }
        dirtyTracker.upgradeCause(pos, CauseModification.ENTITE, killerUuid);
    }

    public void setPlayerSpawnpoint(UUID uuid, class_2338 pos, float angle, boolean forced) {
        spawnpointStore.set(uuid, new SpawnpointStore.Entry(pos, angle, forced));
    }

    public void clearPlayerSpawnpoint(UUID uuid) { spawnpointStore.clear(uuid); }

    /** Commite ce qui reste modifié et retire le marqueur de crash. */
    public void shutdown() {
        // With no recorded server there is no world to read, so remaining marks are not committed
        // and only the lock is removed.
        if (server != null) {
            queueDirtyChunks();
            drainImmediateQueue(server);
        }
        try {
            // Removing the lock is what makes the next start count as reliable.
            Files.deleteIfExists(dir.resolve(LOCK_FILE));
        } catch (IOException e) {
            Worldsmemory.LOGGER.error("[WM] Erreur arrêt {}", key.method_29177(), e);
        }
    }
}
