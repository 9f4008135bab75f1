package org.quanoza.worldsmemory.rollback;

/**
 * Ce qu'un rollback remet dans les chunks.
 */
public enum RollbackMode {
    /** L'état de génération (seed) du chunk. */
    SEED_ORIGINAL,
    /** Ce que les dernières explosions ont changé, rien d'autre. */
    DELTA_EXPLOSIONS_ONLY,
    /** Le dernier snapshot strictement avant le timestamp demandé. */
    ETAT_PRECEDENT
}
