package org.quanoza.worldsmemory.commit;

/**
 * Origine d'une modification de chunk. Quand plusieurs causes se rencontrent,
 * la plus grave (priorité la plus haute) l'emporte.
 */
public enum CauseModification {
    FLUIDE(1),
    ENTITE(2),
    JOUEUR(3),
    EXPLOSION(4),
    POST_CRASH(5);

    private final int priority;

    CauseModification(int priority) { this.priority = priority; }

    public int getPriority() { return priority; }
}
