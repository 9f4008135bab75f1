package org.quanoza.worldsmemory.commit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1923;

import org.quanoza.worldsmemory.Worldsmemory;

/**
 * Chunks modifiés depuis leur dernier commit, avec la cause la plus grave et son joueur.
 */
public final class DirtyTracker {

    public record Mark(CauseModification cause, UUID playerUuid) {

        /** La marque de cause la plus grave (la première à égalité). */
        static Mark gravest(Mark first, Mark other) {
            return other.cause().getPriority() > first.cause().getPriority() ? other : first;
        }
    }

    private final Map<class_1923, Mark> dirty = new LinkedHashMap<>();

    public synchronized void upgradeCause(class_1923 pos, CauseModification cause, UUID playerUuid) {
        if (cause == CauseModification.FLUIDE && Worldsmemory.DEBUG_SKIP_FLUIDE) return;
        dirty.merge(pos, new Mark(cause, playerUuid), Mark::gravest);
    }

    /** Retire la marque du chunk (null s'il n'est pas modifié). */
    synchronized Mark take(class_1923 pos) { return dirty.remove(pos); }

    /** Retire et renvoie toutes les marques. */
    synchronized Map<class_1923, Mark> takeAll() {
        Map<class_1923, Mark> all = new LinkedHashMap<>(dirty);
        dirty.clear();
        return all;
    }
}
