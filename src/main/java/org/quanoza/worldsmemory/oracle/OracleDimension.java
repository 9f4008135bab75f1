package org.quanoza.worldsmemory.oracle;

import net.fabricmc.fabric.api.dimension.v1.FabricDimensions;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_5454;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.quanoza.worldsmemory.Worldsmemory;

/**
 * Gestion des dimensions Oracle jumelles.
 *
 * Chaque dimension vanilla possède une dimension Oracle associée.
 *
 * Résolution d'IDs : overworld → oracle_minecraft_overworld, etc.
 */
public final class OracleDimension {

    /** Clés des dimensions Oracle. */
    public static final class_5321<class_1937> ORACLE_OVERWORLD =
            worldKey("oracle_minecraft_overworld");

    public static final class_5321<class_1937> ORACLE_NETHER =
            worldKey("oracle_minecraft_the_nether");

    public static final class_5321<class_1937> ORACLE_END =
            worldKey("oracle_minecraft_the_end");

    /**
     * These are compared against the full identifier, so only the vanilla nether and end match.
     */
    private static final class_2960 NETHER_ID =
            new class_2960("minecraft", "the_nether");
    private static final class_2960 END_ID =
            new class_2960("minecraft", "the_end");

    private OracleDimension() {}

    /**
     * Builds a world-registry key in this mod's namespace, for example
     * MOD_ID:oracle_minecraft_the_end.
     */
    private static class_5321<class_1937> worldKey(String path) {
        return class_5321.method_29179(class_7924.field_41223,
                new class_2960(Worldsmemory.MOD_ID, path));
    }

    // ── Résolution ──────────────────────────────────────────────────────────────

    /**
     * Retourne la clé Oracle correspondant à la dimension source.
     * Tous les mondes non-nether/end (overworld, dim mods, void) → oracle_overworld.
     */
    public static class_5321<class_1937> oracleKeyFor(class_5321<class_1937> source) {
        // Anything other than the vanilla nether and end falls through to the Oracle overworld.
        // This includes Oracle keys themselves, so ORACLE_NETHER resolves to ORACLE_OVERWORLD.
        class_2960 id = source.method_29177();
        if (NETHER_ID.equals(id)) return ORACLE_NETHER;
        if (END_ID.equals(id))    return ORACLE_END;
        return ORACLE_OVERWORLD;
    }

    /** Retourne true si la clé correspond à une dimension Oracle de ce mod. */
    public static boolean isOracle(class_5321<class_1937> key) {
        class_2960 id = key.method_29177();
        // Both the mod namespace and the "oracle_" path prefix are required. Other worlds in this
        // namespace do not count.
        return Worldsmemory.MOD_ID.equals(id.method_12836())
                && id.method_12832().startsWith("oracle_");
    }

    // ── Accès au monde serveur ───────────────────────────────────────────────────

    /** Retourne le ServerWorld Oracle correspondant à la clé. */
    public static class_3218 getWorld(MinecraftServer server, class_5321<class_1937> oracleKey) {
        // Returns null when the server has no world loaded under this key.
        return server.method_3847(oracleKey);
    }

    // ── Téléportation ────────────────────────────────────────────────────────────

    /**
     * Téléporte une entité vers la dimension Oracle donnée aux coordonnées
     * et orientation données.
     *
     * @param entity      L'entité à téléporter.
     * @param oracleWorld Le ServerWorld Oracle de destination.
     * @param x, y, z     Position de destination.
     * @param yaw, pitch  Orientation de destination.
     * @return L'entité téléportée.
     */
    public static class_1297 teleportTo(class_1297 entity, class_3218 oracleWorld,
                                         double x, double y, double z,
                                         float yaw, float pitch) {
        // The entity arrives with zero velocity. Callers should keep the returned entity, because
        // the teleport may hand back a different instance than the one passed in.
        class_5454 target = new class_5454(
                new class_243(x, y, z),
                class_243.field_1353,
                yaw,
                pitch
        );
        return FabricDimensions.teleport(entity, oracleWorld, target);
    }

    /**
     * Téléporte une entité vers le monde cible donné,
     * aux coordonnées et orientation données.
     */
    public static class_1297 teleportBack(class_1297 entity, class_3218 targetWorld,
                                           double x, double y, double z,
                                           float yaw, float pitch) {
        // Builds the same zero-velocity target as teleportTo. Only the destination world differs.
        class_5454 target = new class_5454(
                new class_243(x, y, z),
                class_243.field_1353,
                yaw,
                pitch
        );
        return FabricDimensions.teleport(entity, targetWorld, target);
    }
}
