/*
 * Restores chunks of one server world from the dimension's stored memory. execute chooses each
 * chunk's blocks by request mode (the seed, the latest snapshot strictly before the request time,
 * or an undo of recent explosions) and, when mobs are requested, replaces the chunk's mobs with
 * the entity snapshot saved at the restored state's timestamp; executeEntityOnly does the mob part
 * alone. captureUndo records the live blocks and mobs of given chunks so applyUndo can write them
 * back, so it has to run before execute. A chunk's I/O error is logged and counted as missing
 * without stopping the rest.
 */
package org.quanoza.worldsmemory.rollback;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1923;
import net.minecraft.class_1934;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.quanoza.worldsmemory.Worldsmemory;
import org.quanoza.worldsmemory.commit.CauseModification;
import org.quanoza.worldsmemory.commit.WorldMemoryState;
import org.quanoza.worldsmemory.storage.EntityStore;
import org.quanoza.worldsmemory.storage.SnapshotEntry;
import org.quanoza.worldsmemory.storage.WMChunkSerializer;

/**
 * Remet des chunks (blocs et mobs) dans un état enregistré.
 */
public final class RollbackEngine {

    /** Marque « restauré sans instant d'entités » (seed). */
    private static final long NO_ENTITY_TIME = -1L;

    private final WorldMemoryState state;
    private final class_3218 world;

    public RollbackEngine(WorldMemoryState state, class_3218 world) {
        this.state = state;
        this.world = world;
    }

    /**
     * Reads the live block array and mob NBT of each chunk, keyed by chunk, so a later applyUndo
     * can put back exactly this state.
     */
    public UndoSnapshot captureUndo(Collection<class_1923> chunks) {
        Map<class_1923, class_2680[]> blocks = new LinkedHashMap<>();
        Map<class_1923, List<class_2487>> mobs = new LinkedHashMap<>();
        for (class_1923 c : chunks) {
            blocks.put(c, WMChunkSerializer.read(world, c));
            mobs.put(c, EntityStore.capture(world, c));
        }
        return new UndoSnapshot(blocks, mobs);
    }

    /** @return nombre de chunks restaurés */
    public int applyUndo(UndoSnapshot undo) {
        undo.blocks().forEach((c, states) -> WMChunkSerializer.write(world, c.field_9181, c.field_9180, states, false));
        undo.mobs().forEach(this::replaceMobs);
        // The count is the number of chunks in the undo's block map.
        return undo.blocks().size();
    }

    public RollbackResult execute(RollbackRequest request) {
        int restored = 0, missing = 0, mobs = 0;
        for (class_1923 c : request.affectedChunks()) {
            try {
                // Null means nothing could be restored and counts as missing; otherwise the value
                // names the stored state, used below to pick mobs.
                Long entityTime = restoreBlocks(c, request);
                if (entityTime == null) {
                    missing++;
                    continue;
                }
                restored++;
                // Mobs are replaced only when requested, never after a seed restore, and only if
                // an entity snapshot exists at exactly that timestamp, which commits write
                // alongside their history entries.
                if (request.entityMode() == EntityMode.RESTAURER_MOBS && entityTime != NO_ENTITY_TIME
                        && state.getEntityStore().getTimestamps(c).contains(entityTime)) {
                    mobs += replaceMobs(c, state.getEntityStore().get(c, entityTime));
                }
            } catch (IOException e) {
                Worldsmemory.LOGGER.error("[WM] [ROLLBACK] Erreur chunk {}", c, e);
                missing++;
            }
        }
        return RollbackResult.of(restored, missing, mobs);
    }

    /** Remplace les mobs de chaque chunk par le dernier snapshot d'entités avant le timestamp. */
    public RollbackResult executeEntityOnly(RollbackRequest request) {
        int restored = 0, missing = 0, mobs = 0;
        for (class_1923 c : request.affectedChunks()) {
            try {
                Long ts = null;
                // Keeps the last timestamp strictly below the request time in the order returned;
                // with timestamps 100, 200, 300 and a request time of 250 it picks 200.
                for (long t : state.getEntityStore().getTimestamps(c)) if (t < request.beforeTimestamp()) ts = t;
                if (ts == null) {
                    missing++;
                    continue;
                }
                mobs += replaceMobs(c, state.getEntityStore().get(c, ts));
                restored++;
            } catch (IOException e) {
                Worldsmemory.LOGGER.error("[WM] [ROLLBACK] Erreur entités chunk {}", c, e);
                missing++;
            }
        }
        return RollbackResult.of(restored, missing, mobs);
    }

    /**
     * Restaure les blocs du chunk selon le mode.
     * @return instant du snapshot restauré (NO_ENTITY_TIME pour le seed), ou null si rien à restaurer
     */
    private Long restoreBlocks(class_1923 c, RollbackRequest request) throws IOException {
        switch (request.chunkMode()) {
            case SEED_ORIGINAL -> {
                class_2680[] seed = seed(c);
                if (seed == null) return null;
                WMChunkSerializer.write(world, c.field_9181, c.field_9180, seed, false);
                return NO_ENTITY_TIME;
            }
            case ETAT_PRECEDENT -> {
                // Subtracting one makes the lookup strictly earlier than the request time for
                // millisecond timestamps, so a snapshot taken at exactly that instant is not
                // restored.
                SnapshotEntry entry = state.getHistoryIndex().getAtOrBefore(c, request.beforeTimestamp() - 1);
                if (entry == null) return null;
                WMChunkSerializer.write(world, c.field_9181, c.field_9180, load(entry), false);
                return entry.timestamp();
            }
            default -> {
                // Any other chunk mode undoes the last request.steps explosions.
                return undoExplosions(c, request.steps());
            }
        }
    }

    /**
     * Remet ce que les `steps` dernières explosions ont changé, de la plus récente à la plus ancienne,
     * sauf là où le bloc a changé depuis l'explosion.
     */
    private Long undoExplosions(class_1923 c, int steps) throws IOException {
        List<SnapshotEntry> history = state.getHistoryIndex().getHistory(c);
        Long entityTime = null;
        // Walks from newest to oldest; entries of other causes are skipped without using a step.
        for (int i = history.size() - 1; i >= 0 && steps > 0; i--) {
            if (history.get(i).cause() != CauseModification.EXPLOSION) continue;
            class_2680[] after = load(history.get(i));
            // The state before an explosion is the previous history entry, or the chunk's seed
            // when the explosion is the first entry.
            class_2680[] before = i > 0 ? load(history.get(i - 1)) : seed(c);
            // No seed for a first-entry explosion stops the walk; steps already undone keep their
            // entity time.
            if (before == null) break;
            class_2680[] current = WMChunkSerializer.read(world, c);
            class_2680[] delta = new class_2680[current.length];
            for (int k = 0; k < delta.length; k++)
                if (before[k] != after[k] && current[k] == after[k]) delta[k] = before[k];
            WMChunkSerializer.write(world, c.field_9181, c.field_9180, delta, false);
            // Points mob restoration at the state before the explosion, or at no entity time when
            // that state is the seed.
            entityTime = i > 0 ? history.get(i - 1).timestamp() : NO_ENTITY_TIME;
            steps--;
        }
        // Still null when no explosion entry was undone, e.g. steps is 0 or the history holds
        // none, so the chunk counts as missing.
        return entityTime;
    }

    private class_2680[] load(SnapshotEntry entry) throws IOException {
        return WMChunkSerializer.decode(WMChunkSerializer.fromBytes(state.getObjectStore().load(entry.hash())));
    }

    private class_2680[] seed(class_1923 c) throws IOException {
        byte[] bytes = state.getSeedStore().load(c);
        return bytes == null ? null : WMChunkSerializer.decode(WMChunkSerializer.fromBytes(bytes));
    }

    /** @return nombre de mobs remis */
    private int replaceMobs(class_1923 c, List<class_2487> snapshot) {
        // Clears the chunk's current class_1308 entities first, so the snapshot replaces them
        // rather than adding to them.
        for (class_1297 e : world.method_27909())
            if (e instanceof class_1308 && e.method_31476().equals(c)) e.method_31472();
        int spawned = 0;
        for (class_2487 nbt : snapshot) {
            // Counts only entities both rebuilt from NBT and accepted by the world; the rest are
            // skipped silently.
            if (class_1299.method_5892(nbt, world).map(world::method_8649).orElse(false)) spawned++;
        }
        return spawned;
    }

    /** Ramène un joueur hardcore mort dans l'état enregistré, vivant et hors spectateur. */
    public static void applyPlayerDeathRecord(class_3222 player, class_2487 nbt) {
        // The game mode is read from the record before it is loaded into the player.
        class_1934 mode = class_1934.method_8384(nbt.method_10550("playerGameType"));
        player.method_5651(nbt);
        // A record taken at death has no health left, so the player is brought back at maximum
        // health.
        if (player.method_6032() <= 0) player.method_6033(player.method_6063());
        // The recorded mode is reapplied, except field_9219, which is replaced by field_9215.
        player.method_7336(mode == class_1934.field_9219 ? class_1934.field_9215 : mode);
    }
}
