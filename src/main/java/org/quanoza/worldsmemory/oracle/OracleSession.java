package org.quanoza.worldsmemory.oracle;

import java.util.UUID;

import net.minecraft.class_1923;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5321;

/**
 * Immutable snapshot of what an oracle session needs to restore the player and release chunks on
 * exit.
 */
public class OracleSession {

    /** Joueur propriétaire de la session. */
    public final UUID playerUuid;

    /** Dimension d'origine du joueur. */
    public final class_5321<class_1937> worldKey;

    /** Dimension oracle associée. */
    public final class_5321<class_1937> oracleWorldKey;

    /** Position de retour (dans worldKey). */
    public final class_243 returnPos;
    /**
     * Rotation restored at returnPos when leaving the oracle.
     */
    public final float returnYaw;
    public final float returnPitch;

    /** Mode de jeu à remettre au retour. */
    public final class_1934 returnMode;

    /** Centre des chunks (en coordonnées de la dimension source). */
    public final class_1923 targetCenter;

    /** Rayon logique de la session. */
    public final int radius;

    /** Rayon réellement chargé (au moins la distance de vue + 2 chunks). */
    public final int loadRadius;

    /** Timestamp demandé à l'ouverture (-1 = état actuel). */
    public final long timestampMs;

    /**
     * No validation. OracleManager.open guarantees loadRadius is at least radius and passes -1 as
     * timestampMs when no time was requested.
     */
    public OracleSession(UUID playerUuid, class_5321<class_1937> worldKey,
                         class_5321<class_1937> oracleWorldKey,
                         class_243 returnPos, float returnYaw, float returnPitch,
                         class_1934 returnMode, class_1923 targetCenter, int radius,
                         int loadRadius, long timestampMs) {
        this.playerUuid     = playerUuid;
        this.worldKey       = worldKey;
        this.oracleWorldKey = oracleWorldKey;
        this.returnPos      = returnPos;
        this.returnYaw      = returnYaw;
        this.returnPitch    = returnPitch;
        this.returnMode     = returnMode;
        this.targetCenter   = targetCenter;
        this.radius         = radius;
        this.loadRadius     = loadRadius;
        this.timestampMs    = timestampMs;
    }
}
