package org.quanoza.worldsmemory.purge;

/**
 * Types de purge de l'historique.
 */
public enum PurgeType {
    /** Ne retire rien. */
    AUCUNE,
    /** Retire tout l'historique, avec une note consignée au journal. */
    ADMINISTRATIVE,
    /** Retire les entrées que sa politique désigne. */
    CONDITIONNELLE
}
