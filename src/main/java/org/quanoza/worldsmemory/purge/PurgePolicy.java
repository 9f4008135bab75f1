package org.quanoza.worldsmemory.purge;

import java.util.List;

import org.quanoza.worldsmemory.commit.CauseModification;
import org.quanoza.worldsmemory.storage.SnapshotEntry;

/**
 * Règle d'une purge conditionnelle : quelles entrées d'un historique de chunk elle retire.
 */
public final class PurgePolicy {

    private static final long DAY_MS = 86_400_000L;

    private enum Kind { AGE, INACTIVITE, CAUSE }

    private final Kind kind;
    private final int days;
    private final CauseModification cause;

    private PurgePolicy(Kind kind, int days, CauseModification cause) {
        this.kind = kind;
        this.days = days;
        this.cause = cause;
    }

    /** Entrées de plus de `days` jours. */
    public static PurgePolicy parAge(int days) { return new PurgePolicy(Kind.AGE, days, null); }

    /** Tout l'historique des chunks sans modification depuis plus de `days` jours. */
    public static PurgePolicy parInactivite(int days) { return new PurgePolicy(Kind.INACTIVITE, days, null); }

    /** Entrées de cette cause. */
    public static PurgePolicy parCause(CauseModification cause) { return new PurgePolicy(Kind.CAUSE, 0, cause); }

    /** Entrées de l'historique (du plus ancien au plus récent) que la politique retire à l'instant `now`. */
    List<SnapshotEntry> select(List<SnapshotEntry> history, long now) {
        long cutoff = now - days * DAY_MS;
        return switch (kind) {
            case AGE -> history.stream().filter(e -> e.timestamp() < cutoff).toList();
            case INACTIVITE -> !history.isEmpty() && history.get(history.size() - 1).timestamp() < cutoff ? history : List.of();
            case CAUSE -> history.stream().filter(e -> e.cause() == cause).toList();
        };
    }
}
