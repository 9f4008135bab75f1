/*
 * Runs at most one oracle session server-wide: opening moves the caller into the oracle dimension
 * paired with their current world, optionally overlays stored chunk snapshots around their
 * position, and starts a ghost replay. All state lives in static volatile fields: the active
 * OracleSession with its WorldMemoryState and two timestamps, a deferred-open slot, and a
 * per-player reconnect countdown map. tick must be called once per server tick; it runs reconnect
 * countdowns, then any deferred open, then advances snapshot overlays to follow the ghost replay
 * clock. applyHistorical and play require an open session owned by the calling player, while end
 * and pauseOnDisconnect clear the session fields before releasing chunks.
 */
package org.quanoza.worldsmemory.oracle;

import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2806;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.quanoza.worldsmemory.WMConfig;
import org.quanoza.worldsmemory.Worldsmemory;
import org.quanoza.worldsmemory.commit.WorldMemoryState;
import org.quanoza.worldsmemory.storage.SnapshotEntry;
import org.quanoza.worldsmemory.storage.WMChunkSerializer;

public final class OracleManager {

    /**
     * Only one session exists for the whole server; open refuses a second one no matter which
     * player asks.
     */
    private static volatile OracleSession activeSession = null;
    private static volatile WorldMemoryState sessionWms = null;
    /**
     * Last timestamp set by open or applyHistorical; -1 means none, and play refuses to run in
     * that case.
     */
    private static volatile long sessionLastTimestampMs = -1L;
    /**
     * Start of the time window already shown in the oracle chunks; tickProgressiveSnapshots only
     * applies snapshots newer than this and then moves it forward, and -1 turns those updates off.
     */
    private static volatile long sessionLastSnapshotApplyMs = -1L;

    /**
     * Deferred-open slot filled when open finds stale chunks; tickPendingOpen calls open again
     * with these arguments once pendingOpenTicks counts down to zero. A second deferral before
     * then overwrites the first.
     */
    private static volatile class_3222         pendingOpenPlayer   = null;
    private static volatile long               pendingOpenTs        = -1L;
    private static volatile int                pendingOpenRadius    = 0;
    private static volatile WorldMemoryState   pendingOpenWms       = null;
    private static volatile int                pendingOpenTicks     = 0;

    /**
     * Each value is a one-element array used as a mutable tick counter so removeIf can decrement
     * it in place; putting the same UUID again restarts its countdown.
     */
    private static final Map<UUID, int[]> PENDING_RECONNECTS = new ConcurrentHashMap<>();
    private static final int RECONNECT_DELAY_TICKS = 10;

    private OracleManager() {}

    public static boolean hasActiveSession() { return activeSession != null; }

    public static UUID activePlayerUuid() {
        OracleSession s = activeSession;
        return s != null ? s.playerUuid : null;
    }

    /**
     * Unlike end, the player is neither teleported back nor given back their game mode; only
     * ghosts are removed, the session fields cleared and chunks released over loadRadius. Does
     * nothing when the session belongs to another player.
     */
    public static void pauseOnDisconnect(UUID playerUuid, MinecraftServer server) {
        OracleSession session = activeSession;
        if (session == null || !session.playerUuid.equals(playerUuid)) return;
        GhostManager.forceRemove(playerUuid);
        activeSession = null; sessionWms = null;
        sessionLastTimestampMs = -1L; sessionLastSnapshotApplyMs = -1L;
        class_3218 oracleWorld = OracleDimension.getWorld(server, session.oracleWorldKey);
        if (oracleWorld != null)
            releaseChunks(oracleWorld, session.targetCenter, session.loadRadius);
        Worldsmemory.LOGGER.info("[WM] [ORACLE] Session terminée (déconnexion) pour {}", playerUuid);
    }

    /**
     * The exit itself happens in tickPendingReconnects once this countdown runs out.
     */
    public static void scheduleReconnectExit(UUID playerUuid) {
        Worldsmemory.LOGGER.info("[WM] [ORACLE] Reconnexion dans oracle détectée pour {} — exit dans {} ticks", playerUuid, RECONNECT_DELAY_TICKS);
        PENDING_RECONNECTS.put(playerUuid, new int[]{RECONNECT_DELAY_TICKS});
    }

    /**
     * Passes -1 as the timestamp, so open applies no snapshots, leaves sessionLastTimestampMs at
     * -1 and starts no ghost replay.
     */
    public static boolean enter(class_3222 player, int radius, WorldMemoryState wms,
                                CommandContext<class_2168> ctx) {
        return open(player, -1L, radius, wms);
    }

    /**
     * A timestamp of zero or less acts like enter, because open only applies snapshots and starts
     * ghosts when timestampMs is greater than zero.
     */
    public static boolean enterAndApply(class_3222 player, long timestampMs, int radius,
                                        WorldMemoryState wms, CommandContext<class_2168> ctx) {
        return open(player, timestampMs, radius, wms);
    }

    public static boolean applyHistorical(long timestampMs, class_3222 player, MinecraftServer server) {
        OracleSession session = activeSession;
        if (session == null) {
            player.method_43496(class_2561.method_43470("[WM] Aucune session oracle active — /oracle enter d'abord")
                    .method_27692(class_124.field_1061));
            return false;
        }
        if (!session.playerUuid.equals(player.method_5667())) {
            player.method_43496(class_2561.method_43470("[WM] Cette session oracle ne vous appartient pas")
                    .method_27692(class_124.field_1061));
            return false;
        }
        class_3218 oracleWorld = OracleDimension.getWorld(server, session.oracleWorldKey);
        if (oracleWorld == null || sessionWms == null) {
            player.method_43496(class_2561.method_43470("[WM] Dimension oracle indisponible")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Rewinds by the configured buffer, for example ts=1,000,000 with a 2-minute buffer gives
        // startMs=1,000,000-120,000=880,000, and each chunk shows its newest snapshot at or before
        // 880,000.
        long startMs = timestampMs - WMConfig.get().motionCapture.bufferBeforeMinutes * 60_000L;
        // Uses session.radius rather than loadRadius, so only the logical area is rewound; silent
        // is false here, whereas open passes true.
        int applied = applySnapshots(oracleWorld, sessionWms, session.targetCenter, session.radius, startMs, false);
        // Lets tickProgressiveSnapshots catch the terrain up from the buffer start to the replay
        // time as the ghosts play.
        sessionLastSnapshotApplyMs = startMs;

        String info = applied > 0
                ? applied + " chunk(s) mis à jour (état à t=" + startMs + ")"
                : "Aucun snapshot WM pour cette période — terrain seed affiché";
        player.method_43496(class_2561.method_43470("[WM] Oracle apply — " + info).method_27692(class_124.field_1075));

        sessionLastTimestampMs = timestampMs;
        // Stopping first keeps an earlier replay from running alongside the new one started from
        // timestampMs.
        GhostManager.stopAll(player);
        Worldsmemory.LOGGER.info("[WM] [ORACLE] applyHistorical ts={} startMs={} applied={}", timestampMs, startMs, applied);
        GhostManager.startAll(player, timestampMs);
        return true;
    }

    public static boolean play(class_3222 player, MinecraftServer server) {
        OracleSession session = activeSession;
        // Restarts ghosts from the last applied timestamp without touching chunks, so the terrain
        // stays where the last apply or progressive update left it.
        if (session == null || sessionLastTimestampMs < 0) {
            player.method_43496(class_2561.method_43470("[WM] Aucun timestamp appliqué — utilisez /oracle apply <ts> d'abord")
                    .method_27692(class_124.field_1061));
            return false;
        }
        if (!session.playerUuid.equals(player.method_5667())) {
            player.method_43496(class_2561.method_43470("[WM] Cette session oracle ne vous appartient pas")
                    .method_27692(class_124.field_1061));
            return false;
        }
        GhostManager.stopAll(player);
        Worldsmemory.LOGGER.info("[WM] [ORACLE] play ts={}", sessionLastTimestampMs);
        GhostManager.startAll(player, sessionLastTimestampMs);
        player.method_43496(class_2561.method_43470("[WM] Ghost replay lancé pour t=" + sessionLastTimestampMs)
                .method_27692(class_124.field_1075));
        return true;
    }

    public static boolean end(UUID playerUuid, MinecraftServer server) {
        OracleSession session = activeSession;
        // Returns false when there is no session or it belongs to another player.
        if (session == null || !session.playerUuid.equals(playerUuid)) return false;

        class_3218 oracleWorld = OracleDimension.getWorld(server, session.oracleWorldKey);
        class_3218 realWorld = server.method_3847(session.worldKey);

        // Fields are cleared before the teleport and chunk release, so the session is gone even if
        // a later step throws.
        activeSession = null; sessionWms = null;
        sessionLastTimestampMs = -1L; sessionLastSnapshotApplyMs = -1L;

        // A null result means the player is not in the server's player list; ghosts are then
        // force-removed instead of stopped.
        class_3222 player = server.method_3760().method_14602(playerUuid);
        if (player != null) {
            GhostManager.stopAll(player);
            if (realWorld != null) {
                OracleDimension.teleportBack(player, realWorld,
                        session.returnPos.field_1352, session.returnPos.field_1351, session.returnPos.field_1350,
                        session.returnYaw, session.returnPitch);
                // Puts back the game mode captured in OracleSession when the session opened.
                player.method_7336(session.returnMode);
            }
            player.method_43496(class_2561.method_43470("[WM] Session oracle terminée — retour au monde réel")
                    .method_27692(class_124.field_1060));
        } else {
            GhostManager.forceRemove(playerUuid);
        }

        if (oracleWorld != null)
            releaseChunks(oracleWorld, session.targetCenter, session.loadRadius);

        Worldsmemory.LOGGER.info("[WM] [ORACLE] Session terminée, chunks libérés rayon={}", session.loadRadius);
        return true;
    }

    /**
     * Order matters: a reconnect exit may end the session before the deferred open and progressive
     * update run in the same tick.
     */
    public static void tick(MinecraftServer server) {
        tickPendingReconnects(server);
        tickPendingOpen();
        tickProgressiveSnapshots(server);
    }

    private static void tickPendingOpen() {
        // open sets pendingOpenTicks to 3, so with one decrement per call the deferred open runs
        // on the third tick after the deferral.
        if (pendingOpenTicks <= 0 || pendingOpenPlayer == null) return;
        pendingOpenTicks--;
        if (pendingOpenTicks > 0) return;
        class_3222 p = pendingOpenPlayer; long ts = pendingOpenTs;
        int r = pendingOpenRadius; WorldMemoryState w = pendingOpenWms;
        // The slot is emptied before calling open so that, if chunks are still stale, open can
        // fill it again for another deferral.
        pendingOpenPlayer = null; pendingOpenWms = null;
        // The deferred open is dropped if the player is no longer found by UUID on the server.
        if (p.method_5682() != null && p.method_5682().method_3760().method_14602(p.method_5667()) != null)
            open(p, ts, r, w);
    }

    private static void tickProgressiveSnapshots(MinecraftServer server) {
        OracleSession sess = activeSession;
        if (sess == null || sessionLastSnapshotApplyMs < 0 || sessionWms == null) return;
        long currentReplayMs = GhostManager.getCurrentReplayTime(sess.playerUuid);
        // A replay time of zero or less, or one not past the last applied point, leaves the
        // terrain unchanged this tick.
        if (currentReplayMs <= 0 || currentReplayMs <= sessionLastSnapshotApplyMs) return;
        class_3218 oracleWorld = OracleDimension.getWorld(server, sess.oracleWorldKey);
        if (oracleWorld == null) return;
        int updated = applyProgressiveSnapshots(oracleWorld, sessionWms,
                sess.targetCenter, sess.radius, sessionLastSnapshotApplyMs, currentReplayMs);
        if (updated > 0)
            Worldsmemory.LOGGER.debug("[WM] [ORACLE] Progressive: {} chunk(s) mis à jour @ {}ms", updated, currentReplayMs);
        // Moves the window forward, for example from 880,000 with the replay at 885,000, snapshots
        // stamped in (880,000, 885,000] were applied and the next tick starts from 885,000.
        sessionLastSnapshotApplyMs = currentReplayMs;
    }


    /**
     * Refuses while any session is active; a timestamp of zero or less opens on the current state
     * with no snapshots or ghosts.
     */
    private static boolean open(class_3222 player, long timestampMs, int radius, WorldMemoryState wms) {
        if (activeSession != null) {
            player.method_43496(class_2561.method_43470("[WM] Session oracle déjà active — /oracle exit d'abord")
                    .method_27692(class_124.field_1061));
            return false;
        }

        MinecraftServer server = player.method_5682();
        class_3218 realWorld = player.method_51469();
        class_5321<class_1937> oracleKey = OracleDimension.oracleKeyFor(realWorld.method_27983());
        class_3218 oracleWorld = OracleDimension.getWorld(server, oracleKey);
        if (oracleWorld == null) {
            player.method_43496(class_2561.method_43470("[WM] Dimension oracle introuvable pour "
                    + realWorld.method_27983().method_29177() + " (pack intégré non chargé ?)")
                    .method_27692(class_124.field_1061));
            return false;
        }

        class_1923 center = new class_1923(player.method_24515());
        int viewDistance = server.method_3760().method_14568();
        // Example: radius 4 with a view distance of 10 gives loadRadius 12, so the area around the
        // player is covered beyond the snapshot area.
        int loadRadius = Math.max(radius, viewDistance + 2);

        Worldsmemory.LOGGER.info("[WM] [ORACLE] Ouverture session — joueur={} src={} oracle={} center=({},{}) radius={} loadRadius={} ts={}",
                player.method_5477().getString(),
                realWorld.method_27983().method_29177(), oracleKey.method_29177(),
                center.field_9181, center.field_9180, radius, loadRadius, timestampMs);

        // Chunks still held in memory from a previous session delay the opening
        boolean hasStaleChunks = false;
        // Only the logical radius square is checked; the first chunk for which method_21730
        // returns non-null stops the scan.
        scan: for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                if (oracleWorld.method_14178().method_21730(center.field_9181 + dx, center.field_9180 + dz) != null) {
                    hasStaleChunks = true;
                    break scan;
                }

        if (hasStaleChunks) {
            // Releases the whole loadRadius square, then returns true even though no session
            // exists yet; tickPendingOpen retries three ticks later.
            releaseChunks(oracleWorld, center, loadRadius);
            pendingOpenPlayer = player; pendingOpenTs = timestampMs;
            pendingOpenRadius = radius; pendingOpenWms = wms; pendingOpenTicks = 3;
            player.method_43496(class_2561.method_43470("[WM] Oracle en préparation...").method_27692(class_124.field_1075));
            Worldsmemory.LOGGER.info("[WM] [ORACLE] Chunks encore en mémoire — ouverture différée de 3 ticks");
            return true;
        }

        // Deletes the oracle dimension's .mca files so chunks are loaded again instead of from
        // edits left by an earlier session.
        wipeSavedChunks(server, oracleKey);
        // Synchronous loading covers only the logical radius, so the snapshots below have chunks
        // to write into.
        loadChunks(oracleWorld, center, radius);

        long startMs = timestampMs > 0
                ? timestampMs - WMConfig.get().motionCapture.bufferBeforeMinutes * 60_000L
                : -1L;
        // Stays 0 when no timestamp was given, which selects the "current world state" message
        // further down.
        int applied = 0;
        if (timestampMs > 0) {
            applied = applySnapshots(oracleWorld, wms, center, radius, startMs, true);
            sessionLastSnapshotApplyMs = startMs;
        }
        Worldsmemory.LOGGER.info("[WM] [ORACLE] snapshot_applied={}", applied);

        // Marks the full loadRadius square with method_17988 without the per-chunk request that
        // loadChunks makes.
        if (loadRadius > radius)
            loadChunksBackground(oracleWorld, center, loadRadius);

        // Created before the teleport so the return position, rotation and game mode captured here
        // are the pre-teleport values.
        activeSession = new OracleSession(player.method_5667(), realWorld.method_27983(), oracleKey,
                player.method_19538(), player.method_36454(), player.method_36455(),
                player.field_13974.method_14257(),
                center, radius, loadRadius, timestampMs);
        sessionWms = wms; sessionLastTimestampMs = timestampMs;

        Worldsmemory.LOGGER.info("[WM] [ORACLE] Téléportation vers ({},{},{}) dans {}",
                player.method_23317(), player.method_23318(), player.method_23321(), oracleKey.method_29177());

        class_1297 teleported = OracleDimension.teleportTo(player, oracleWorld,
                player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455());
        // On failure the chunks over loadRadius are released and the session fields reset, so open
        // can be tried again.
        if (teleported == null) {
            Worldsmemory.LOGGER.error("[WM] [ORACLE] Échec FabricDimensions.teleport vers {}", oracleKey.method_29177());
            player.method_43496(class_2561.method_43470("[WM] Échec téléportation oracle").method_27692(class_124.field_1061));
            releaseChunks(oracleWorld, center, loadRadius);
            activeSession = null; sessionWms = null; sessionLastTimestampMs = -1L;
            return false;
        }
        Worldsmemory.LOGGER.info("[WM] [ORACLE] Téléportation réussie");

        String stateMsg = timestampMs > 0
                ? (applied > 0 ? "état t=" + timestampMs + " (" + applied + " chunks)"
                : "état t=" + timestampMs + " — aucun snapshot, monde actuel affiché")
                : "état actuel du monde";
        player.method_43496(class_2561.method_43470("[WM] Dimension oracle — " + stateMsg
                + " · rayon=" + radius + " · /oracle apply <ts> pour rembobiner · /oracle exit pour quitter")
                .method_27692(class_124.field_1075));

        if (timestampMs > 0) {
            Worldsmemory.LOGGER.info("[WM] [ORACLE] Démarrage ghost replay ts={}", timestampMs);
            GhostManager.startAll(player, timestampMs);
        }
        return true;
    }

    /**
     * Walks (2r+1)^2 chunks, 25 for radius 2, applying each one's newest snapshot at or before
     * timestampMs. When none exists the seed-store bytes are applied if present but not counted,
     * so the result only counts real snapshots; an IOException skips that chunk after a warning.
     */
    private static int applySnapshots(class_3218 oracle, WorldMemoryState wms,
                                      class_1923 center, int radius, long timestampMs, boolean silent) {
        int applied = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                class_1923 realChunk = new class_1923(center.field_9181 + dx, center.field_9180 + dz);
                try {
                    SnapshotEntry entry = wms.getHistoryIndex().getAtOrBefore(realChunk, timestampMs);
                    if (entry == null) {
                        Worldsmemory.LOGGER.debug("[WM] [ORACLE] Pas de snapshot pour chunk ({},{}) à t={}",
                                realChunk.field_9181, realChunk.field_9180, timestampMs);
                        byte[] seed = wms.getSeedStore().load(realChunk);
                        if (seed != null)
                            OracleZone.applySnapshot(oracle, WMChunkSerializer.fromBytes(seed), realChunk.field_9181, realChunk.field_9180, silent);
                        continue;
                    }
                    byte[] data = wms.getObjectStore().load(entry.hash());
                    class_2487 snapshot = WMChunkSerializer.fromBytes(data);
                    OracleZone.applySnapshot(oracle, snapshot, realChunk.field_9181, realChunk.field_9180, silent);
                    applied++;
                    Worldsmemory.LOGGER.debug("[WM] [ORACLE] Snapshot appliqué chunk ({},{})", realChunk.field_9181, realChunk.field_9180);
                } catch (IOException e) {
                    Worldsmemory.LOGGER.warn("[WM] [ORACLE] Erreur snapshot {}", realChunk, e);
                }
            }
        }
        return applied;
    }

    private static void wipeSavedChunks(MinecraftServer server, class_5321<class_1937> oracleKey) {
        // The save root is the parent of the path returned for class_5218.field_24182; region
        // files then sit under dimensions/<namespace>/<path>.
        Path saveRoot = server.method_27050(class_5218.field_24182).getParent();
        Path dimRoot = saveRoot.resolve("dimensions")
                .resolve(oracleKey.method_29177().method_12836())
                .resolve(oracleKey.method_29177().method_12832());
        int deleted = 0;
        deleted += deleteRegionFiles(dimRoot.resolve("region"));
        deleted += deleteRegionFiles(dimRoot.resolve("entities"));
        if (deleted > 0)
            Worldsmemory.LOGGER.info("[WM] [ORACLE] {} fichiers région supprimés — état seed restauré", deleted);
        else
            Worldsmemory.LOGGER.debug("[WM] [ORACLE] Aucun fichier région oracle à supprimer (première utilisation ?)");
    }

    /**
     * Returns the number of .mca files deleted: 0 when the folder is missing, and files that fail
     * to delete are logged and skipped. The listing is collected into a list before any deletion
     * starts.
     */
    private static int deleteRegionFiles(Path dir) {
        if (!Files.exists(dir)) return 0;
        int count = 0;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".mca")).toList()) {
                try {
                    Files.delete(p);
                    count++;
                } catch (IOException e) {
                    Worldsmemory.LOGGER.warn("[WM] [ORACLE] Impossible de supprimer {}: {}", p.getFileName(), e.getMessage());
                }
            }
        } catch (IOException e) {
            Worldsmemory.LOGGER.warn("[WM] [ORACLE] Erreur listage {}: {}", dir, e.getMessage());
        }
        return count;
    }

    /**
     * The count is always (2r+1)^2; each chunk is marked with method_17988 and then requested
     * synchronously at class_2806.field_12803.
     */
    private static void loadChunks(class_3218 oracle, class_1923 center, int radius) {
        int loaded = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int cx = center.field_9181 + dx, cz = center.field_9180 + dz;
                oracle.method_17988(cx, cz, true);
                oracle.method_14178().method_12121(cx, cz, class_2806.field_12803, true);
                loaded++;
            }
        }
        Worldsmemory.LOGGER.info("[WM] [ORACLE] {} chunks chargés (sync)", loaded);
    }

    private static void loadChunksBackground(class_3218 oracle, class_1923 center, int radius) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                oracle.method_17988(center.field_9181 + dx, center.field_9180 + dz, true);
    }

    /**
     * Applies a chunk only when its newest snapshot at or before toMs is stamped strictly after
     * fromMs, so chunks unchanged in the window are skipped. There is no seed fallback, and the
     * silent flag is always false.
     */
    private static int applyProgressiveSnapshots(class_3218 oracle, WorldMemoryState wms,
                                                  class_1923 center, int radius,
                                                  long fromMs, long toMs) {
        int updated = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                class_1923 realChunk = new class_1923(center.field_9181 + dx, center.field_9180 + dz);
                try {
                    SnapshotEntry entry = wms.getHistoryIndex().getAtOrBefore(realChunk, toMs);
                    // Snapshots at or before fromMs are already shown, and chunks with no snapshot
                    // keep whatever terrain they currently have.
                    if (entry == null || entry.timestamp() <= fromMs) continue;
                    byte[] data = wms.getObjectStore().load(entry.hash());
                    class_2487 snapshot = WMChunkSerializer.fromBytes(data);
                    OracleZone.applySnapshot(oracle, snapshot, realChunk.field_9181, realChunk.field_9180, false);
                    updated++;
                } catch (IOException e) {
                    Worldsmemory.LOGGER.warn("[WM] [ORACLE] Erreur snapshot progressif {}", realChunk, e);
                }
            }
        }
        return updated;
    }

    /**
     * Callers pass loadRadius so every chunk marked by loadChunks and loadChunksBackground is
     * unmarked again.
     */
    private static void releaseChunks(class_3218 oracle, class_1923 center, int radius) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                oracle.method_17988(center.field_9181 + dx, center.field_9180 + dz, false);
    }

    private static void tickPendingReconnects(MinecraftServer server) {
        // With RECONNECT_DELAY_TICKS at 10, the entry's action runs on the tenth tick and
        // returning true removes it.
        PENDING_RECONNECTS.entrySet().removeIf(entry -> {
            int[] counter = entry.getValue();
            counter[0]--;
            if (counter[0] > 0) return false;

            UUID uuid = entry.getKey();
            class_3222 player = server.method_3760().method_14602(uuid);
            // An entry for an offline player, or one no longer in an oracle dimension, is simply
            // dropped.
            if (player == null) return true;
            if (!OracleDimension.isOracle(player.method_51469().method_27983())) return true;

            // The owner of the active session leaves through end, which returns them to the
            // position saved at open.
            if (hasActiveSession() && uuid.equals(activePlayerUuid())) {
                Worldsmemory.LOGGER.info("[WM] [ORACLE] Reconnexion — fin de session propre pour {}", uuid);
                end(uuid, server);
            } else {
                Worldsmemory.LOGGER.info("[WM] [ORACLE] Reconnexion sans session — TP spawn pour {}", uuid);
                // Without a session the target world is the one returned for method_26281, falling
                // back to method_30002 when it is missing.
                class_3218 spawnWorld = server.method_3847(player.method_26281());
                if (spawnWorld == null) spawnWorld = server.method_30002();
                class_2338 spawnPos = player.method_26280() != null
                        ? player.method_26280()
                        : spawnWorld.method_43126();
                OracleDimension.teleportBack(player, spawnWorld,
                        spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5, 0f, 0f);
                player.method_43496(class_2561.method_43470(
                        "[WM] Reconnexion dans oracle sans session active — retour au point de réapparition")
                        .method_27692(class_124.field_1054));
            }
            return true;
        });
    }
}
