package org.quanoza.worldsmemory.oracle;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

/**
 * Actions des joueurs (coups de bras, blocs cassés, changements d'objet en main), dans un buffer borné par joueur.
 */
public final class PlayerActionTracker {

    private static final Map<UUID, Deque<PlayerActionFrame>> ACTIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<class_1304, class_1799>> HELD = new ConcurrentHashMap<>();
    private static final class_1304[] HANDS = {class_1304.field_6173, class_1304.field_6171};

    private PlayerActionTracker() {}

    /** Relève les objets en main et enregistre ceux qui ont changé depuis le tick précédent. */
    public static void tick(UUID uuid, long nowMs, class_3222 player) {
        Map<class_1304, class_1799> held = HELD.computeIfAbsent(uuid, u -> new EnumMap<>(class_1304.class));
        for (class_1304 slot : HANDS) {
            class_1799 stack = player.method_6118(slot);
            class_1799 previous = held.put(slot, stack.method_7972());
            if (previous != null && !class_1799.method_7973(previous, stack)) {
                record(uuid, new PlayerActionFrame.ChangeItem(nowMs, slot, stack.method_7972()));
            }
        }
    }

    public static void recordBreakBlock(UUID uuid, long ms, class_2338 pos, class_2680 state) {
        record(uuid, new PlayerActionFrame.BreakBlock(ms, pos, state));
    }

    public static void recordSwing(UUID uuid, long ms, class_1268 hand) {
        record(uuid, new PlayerActionFrame.Swing(ms, hand));
    }

    /** Actions du joueur entre fromMs et toMs inclus, dans l'ordre du temps. */
    public static List<PlayerActionFrame> getFrames(UUID uuid, long fromMs, long toMs) {
        return PlayerPositionTracker.window(ACTIONS.get(uuid), PlayerActionFrame::timestampMs, fromMs, toMs);
    }

    private static void record(UUID uuid, PlayerActionFrame action) {
        PlayerPositionTracker.append(ACTIONS.computeIfAbsent(uuid, u -> new ArrayDeque<>()), action);
    }
}
