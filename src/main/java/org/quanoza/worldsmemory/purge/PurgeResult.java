/*
 * Counts returned by one purge; summary turns them into the French sentence written to purge.log.
 */
package org.quanoza.worldsmemory.purge;

/**
 * Ce qu'une purge a retiré.
 */
public record PurgeResult(int entriesRemoved, int chunksTouched, int objectsRemoved, int entitySnapshotsRemoved) {

    public String summary() {
        return entriesRemoved + " entrée(s) retirée(s) dans " + chunksTouched + " chunk(s), "
            + objectsRemoved + " objet(s) et " + entitySnapshotsRemoved + " snapshot(s) d'entités supprimés";
    }
}
