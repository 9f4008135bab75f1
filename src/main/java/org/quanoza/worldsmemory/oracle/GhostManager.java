package org.quanoza.worldsmemory.oracle;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.quanoza.worldsmemory.WMConfig;
import org.quanoza.worldsmemory.Worldsmemory;

/**
 * Orchestre tous les GhostReplaySession actifs.
 */
public final class GhostManager {

    /**
     * One list per viewer UUID. Entries are only ever stored non-empty, and tickAll removes an
     * entry once its list empties.
     */
    private static final Map<UUID, List<GhostReplaySession>> SESSIONS = new ConcurrentHashMap<>();

    private GhostManager() {}

    /**
     * Démarre un replay de tous les joueurs trackés pour le timestamp donné.
     *
     * @param viewer      Le joueur oracle qui "regarde" le replay.
     * @param timestampMs Timestamp central (ms epoch).
     */
    public static void startAll(class_3222 viewer, long timestampMs) {
        // Clears any earlier replay for this viewer first, so its ghosts are destroyed before the
        // map entry is replaced or dropped.
        stopAll(viewer);

        WMConfig.MotionCaptureConfig cfg = WMConfig.get().motionCapture;
        // The long literal keeps the arithmetic in long. For example, ts=1_000_000 with 2 minutes
        // before and 3 after gives the window [880_000, 1_180_000].
        long startMs = timestampMs - cfg.bufferBeforeMinutes * 60_000L;
        long endMs   = timestampMs + cfg.bufferAfterMinutes  * 60_000L;

        Set<UUID> tracked = PlayerPositionTracker.trackedPlayers();
        Worldsmemory.LOGGER.info("[WM] [GHOST] startAll ts={} window=[{},{}] joueurs_trackés={}", timestampMs, startMs, endMs, tracked.size());

        List<GhostReplaySession> sessions = new ArrayList<>();
        for (UUID uuid : tracked) {
            List<PositionFrame> frames = PlayerPositionTracker.getFrames(uuid, startMs, endMs);
            Worldsmemory.LOGGER.info("[WM] [GHOST]   uuid={} frames={}", uuid, frames.size());
            // A player with no position frame in the window gets no ghost, even if actions were
            // recorded.
            if (frames.isEmpty()) continue;

            List<PlayerActionFrame> actions = PlayerActionTracker.getFrames(uuid, startMs, endMs);
            Worldsmemory.LOGGER.info("[WM] [GHOST]   uuid={} actions={}", uuid, actions.size());

            // Tente de récupérer le GameProfile depuis le serveur (joueur online)
            class_3222 onlinePlayer = viewer.method_5682().method_3760().method_14602(uuid);
            // An offline player gets a profile named after the first 8 characters of the UUID
            // string.
            GameProfile profile = onlinePlayer != null
                    ? onlinePlayer.method_7334()
                    : new GameProfile(uuid, uuid.toString().substring(0, 8));
            String name = onlinePlayer != null
                    ? onlinePlayer.method_5477().getString()
                    : profile.getName();

            GhostEntity ghost = new GhostEntity(profile, name);
            sessions.add(new GhostReplaySession(ghost, uuid, frames, actions));
        }

        // No map entry is created here, so hasActiveSessions stays false and getCurrentReplayTime
        // returns -1.
        if (sessions.isEmpty()) {
            Worldsmemory.LOGGER.warn("[WM] [GHOST] Aucun ghost à spawner — vérifier la fenêtre temporelle et les données trackées");
            viewer.method_43496(class_2561.method_43470(
                            "[WM] Ghost replay indisponible — aucune donnée de mouvement pour cette période (window "
                                    + startMs + " → " + endMs + ")")
                    .method_27692(class_124.field_1054));
            return;
        }

        SESSIONS.put(viewer.method_5667(), sessions);
        Worldsmemory.LOGGER.info("[WM] [GHOST] {} session(s) démarrée(s) pour viewer {}", sessions.size(), viewer.method_5667());
        viewer.method_43496(class_2561.method_43470(
                        "[WM] Ghost replay — " + sessions.size() + " joueur(s) rejoué(s)")
                .method_27692(class_124.field_1075));
    }

    /** Avance d'un tick toutes les sessions du viewer, détruit et retire celles qui sont terminées. */
    public static void tickAll(class_3222 viewer) {
        List<GhostReplaySession> sessions = SESSIONS.get(viewer.method_5667());
        if (sessions == null) return;
        // A session whose tick returns false has finished. Its ghost is destroyed for the viewer
        // before it is removed.
        sessions.removeIf(s -> {
            if (s.tick(viewer)) return false;
            s.destroy(viewer);
            return true;
        });
        // Dropping the empty entry marks the replay as ended for every lookup by viewer UUID.
        if (sessions.isEmpty()) {
            SESSIONS.remove(viewer.method_5667());
            Worldsmemory.LOGGER.info("[WM] [GHOST] Replay terminé pour {}", viewer.method_5667());
        }
    }

    /** Arrête et détruit tous les ghosts d'un viewer. */
    public static void stopAll(class_3222 viewer) {
        List<GhostReplaySession> sessions = SESSIONS.remove(viewer.method_5667());
        if (sessions != null) sessions.forEach(s -> s.destroy(viewer));
    }

    /**
     * Supprime la session d'un UUID sans appeler destroy().
     */
    public static void forceRemove(UUID viewerUuid) {
        // Only the bookkeeping is dropped. Ghosts already spawned for that viewer are never told
        // to destroy.
        SESSIONS.remove(viewerUuid);
    }

    /** Vérifie si un replay est en cours pour ce viewer. */
    public static boolean hasActiveSessions(UUID viewerUuid) {
        List<GhostReplaySession> s = SESSIONS.get(viewerUuid);
        return s != null && !s.isEmpty();
    }

    /**
     * Retourne le timestamp en cours de lecture pour un viewer,
     * ou -1 si aucune session active.
     */
    public static long getCurrentReplayTime(UUID viewerUuid) {
        List<GhostReplaySession> sessions = SESSIONS.get(viewerUuid);
        if (sessions == null || sessions.isEmpty()) return -1L;
        // Reports the session that has advanced furthest. Sessions that have not ticked yet report
        // -1 and do not affect the maximum.
        long max = -1L;
        for (GhostReplaySession s : sessions) {
            long t = s.getCurrentTimestampMs();
            if (t > max) max = t;
        }
        return max;
    }
}
