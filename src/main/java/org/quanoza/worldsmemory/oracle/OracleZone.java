package org.quanoza.worldsmemory.oracle;

import net.minecraft.class_2487;
import net.minecraft.class_3218;

import org.quanoza.worldsmemory.storage.WMChunkSerializer;

/**
 * Écrit un snapshot de chunk stocké dans la dimension Oracle jumelle, au même chunk.
 */
public final class OracleZone {

    private OracleZone() {}

    /** @return nombre de blocs changés (silent : sans mise à jour des voisins). */
    public static int applySnapshot(class_3218 oracleWorld, class_2487 snapshot, int cx, int cz, boolean silent) {
        return WMChunkSerializer.write(oracleWorld, cx, cz, WMChunkSerializer.decode(snapshot), silent);
    }
}
