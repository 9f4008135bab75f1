package org.quanoza.worldsmemory.oracle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToLongFunction;

/**
 * Positions des joueurs à chaque tick serveur hors Oracle, dans un buffer borné par joueur.
 */
public final class PlayerPositionTracker {

    /** 10 minutes de frames à 20 ticks/s. */
    static final int MAX_FRAMES = 20 * 60 * 10;

    private static final Map<UUID, Deque<PositionFrame>> FRAMES = new ConcurrentHashMap<>();

    private PlayerPositionTracker() {}

    public static void tick(UUID uuid, long nowMs, double x, double y, double z,
                            float yaw, float pitch, float headYaw) {
        append(FRAMES.computeIfAbsent(uuid, u -> new ArrayDeque<>()), new PositionFrame(nowMs, x, y, z, yaw, pitch, headYaw));
    }

    public static Set<UUID> trackedPlayers() { return Set.copyOf(FRAMES.keySet()); }

    /** Frames du joueur entre fromMs et toMs inclus, dans l'ordre du temps. */
    public static List<PositionFrame> getFrames(UUID uuid, long fromMs, long toMs) {
        return window(FRAMES.get(uuid), PositionFrame::timestampMs, fromMs, toMs);
    }

    /** Ajoute au buffer borné (le plus ancien sort). */
    static <T> void append(Deque<T> buffer, T value) {
        synchronized (buffer) {
            buffer.addLast(value);
            if (buffer.size() > MAX_FRAMES) buffer.removeFirst();
        }
    }

    /** Éléments du buffer (null : aucun) dont l'instant est entre fromMs et toMs inclus. */
    static <T> List<T> window(Deque<T> buffer, ToLongFunction<T> time, long fromMs, long toMs) {
        List<T> result = new ArrayList<>();
        if (buffer == null) return result;
        synchronized (buffer) {
            for (T v : buffer)
                if (time.applyAsLong(v) >= fromMs && time.applyAsLong(v) <= toMs) result.add(v);
        }
        return result;
    }
}
