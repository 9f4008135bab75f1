package org.quanoza.worldsmemory.oracle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
        Deque<PositionFrame> frames = FRAMES.computeIfAbsent(uuid, u -> new ArrayDeque<>());
        synchronized (frames) {
            frames.addLast(new PositionFrame(nowMs, x, y, z, yaw, pitch, headYaw));
            if (frames.size() > MAX_FRAMES) frames.removeFirst();
        }
    }

    public static Set<UUID> trackedPlayers() { return Set.copyOf(FRAMES.keySet()); }

    /** Frames du joueur entre fromMs et toMs inclus, dans l'ordre du temps. */
    public static List<PositionFrame> getFrames(UUID uuid, long fromMs, long toMs) {
        List<PositionFrame> result = new ArrayList<>();
        Deque<PositionFrame> frames = FRAMES.get(uuid);
        if (frames == null) return result;
        synchronized (frames) {
            for (PositionFrame f : frames)
                if (f.timestampMs() >= fromMs && f.timestampMs() <= toMs) result.add(f);
        }
        return result;
    }
}
