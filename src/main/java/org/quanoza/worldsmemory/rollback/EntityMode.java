package org.quanoza.worldsmemory.rollback;

/**
 * Ce qu'un rollback fait des entités.
 */
public enum EntityMode {
    /** Les mobs du chunk sont remplacés par le snapshot d'entités du même instant. */
    RESTAURER_MOBS
}
