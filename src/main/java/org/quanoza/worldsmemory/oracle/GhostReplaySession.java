/*
 * Replays one tracked player's recorded frames on a ghost entity shown to a single viewer, one
 * position frame per call to tick. The first tick spawns the ghost at the first frame, and each
 * later tick moves it to the next frame. After each frame, recorded actions timed near that frame
 * are applied. Both indices only move forward, so position frames and actions must be sorted by
 * timestamp. Once tick returns false, the caller destroys the ghost.
 */
package org.quanoza.worldsmemory.oracle;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_3222;

import org.quanoza.worldsmemory.Worldsmemory;

/**
 * Rejoue les frames d'un joueur (position + actions) sur un GhostEntity.
 * Appelé tick par tick depuis GhostManager.
 */
public final class GhostReplaySession {

    /**
     * Half-width of the action window: for a frame at 1000 ms, actions stamped from 975 to 1025 ms
     * inclusive are applied.
     */
    private static final long TICK_WINDOW_MS = 25L;

    private final GhostEntity         ghost;
    private final UUID                trackedUuid;
    private final List<PositionFrame> posFrames;
    private final List<PlayerActionFrame> actions;

    private int     frameIdx  = 0;
    private int     actionIdx = 0;
    private boolean started   = false;

    GhostReplaySession(GhostEntity ghost, UUID trackedUuid,
                       List<PositionFrame> posFrames,
                       List<PlayerActionFrame> actions) {
        this.ghost       = ghost;
        this.trackedUuid = trackedUuid;
        this.posFrames   = posFrames;
        this.actions     = actions;
    }

    public UUID getTrackedUuid() { return trackedUuid; }

    /**
     * Retourne le timestamp de replay en cours (ms epoch),
     * ou -1 si le replay n'a pas encore commencé.
     */
    public long getCurrentTimestampMs() {
        if (!started || posFrames.isEmpty()) return -1L;
        // frameIdx has already moved past the frame last shown, so frameIdx - 1 is that frame.
        return posFrames.get(Math.max(0, frameIdx - 1)).timestampMs();
    }

    /**
     * Avance d'un tick.
     * @return false si le replay est terminé.
     */
    public boolean tick(class_3222 viewer) {
        if (frameIdx >= posFrames.size()) return false;

        PositionFrame frame = posFrames.get(frameIdx++);

        if (!started) {
            Worldsmemory.LOGGER.info("[WM] [GHOST] Premier tick uuid={} pos=({},{},{})", trackedUuid, frame.x(), frame.y(), frame.z());
            ghost.spawn(viewer, frame.x(), frame.y(), frame.z(),
                    frame.yaw(), frame.pitch(), frame.headYaw());
            started = true;
        } else {
            ghost.moveTo(viewer, frame.x(), frame.y(), frame.z(),
                    frame.yaw(), frame.pitch(), frame.headYaw());
        }
        // Counted after the increment, so this logs at the 100th, 200th, … frame.
        if (frameIdx % 100 == 0) {
            Worldsmemory.LOGGER.debug("[WM] [GHOST] Replay uuid={} frame {}/{}", trackedUuid, frameIdx, posFrames.size());
        }

        dispatchActions(viewer, frame.timestampMs());
        return true;
    }

    public void destroy(class_3222 viewer) {
        ghost.destroy(viewer);
    }

    private void dispatchActions(class_3222 viewer, long tickMs) {
        // Avance l'index des actions jusqu'à la fenêtre courante
        while (actionIdx < actions.size()
                && actions.get(actionIdx).timestampMs() < tickMs - TICK_WINDOW_MS) {
            actionIdx++;
        }
        // Dispatch les actions dans la fenêtre ±TICK_WINDOW_MS
        for (int i = actionIdx; i < actions.size()
                && actions.get(i).timestampMs() <= tickMs + TICK_WINDOW_MS; i++) {
            applyAction(viewer, actions.get(i));
        }
    }

    /**
     * Action types other than these three do nothing on the ghost.
     */
    private void applyAction(class_3222 viewer, PlayerActionFrame action) {
        if (action instanceof PlayerActionFrame.Swing s) {
            ghost.swing(viewer, s.hand());
        } else if (action instanceof PlayerActionFrame.BreakBlock) {
            ghost.swing(viewer, class_1268.field_5808);  // animation bras vers le bloc
        } else if (action instanceof PlayerActionFrame.ChangeItem c) {
            ghost.equip(viewer, c.slot(), c.stack());
        }
    }
}
