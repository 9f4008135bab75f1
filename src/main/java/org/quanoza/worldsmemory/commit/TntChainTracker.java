package org.quanoza.worldsmemory.commit;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Chaînes de TNT : des TNT amorcées proches dans le temps forment une chaîne.
 * Au début de la chaîne, les chunks à portée sont commités (état avant) ;
 * quand la chaîne est finie, ils sont marqués EXPLOSION et commités (état après).
 */
public final class TntChainTracker {

    /** Portée d'une explosion de TNT, en blocs. */
    static final int BLAST_REACH = 8;
    /** Ticks sans nouvelle explosion après lesquels la chaîne est finie. */
    static final int CHAIN_GAP_TICKS = 20;

    private final WorldMemoryState state;
    private final Set<class_1923> chunks = new LinkedHashSet<>();
    private final Set<UUID> tnts = new HashSet<>();
    private long endTick = -1;

    TntChainTracker(WorldMemoryState state) { this.state = state; }

    public synchronized void onTntPrimed(class_3218 world, class_243 pos, UUID tntUuid, int fuse, int serverTick) {
        if (!tnts.add(tntUuid)) return;
        int minX = (int) Math.floor(pos.field_1352 - BLAST_REACH) >> 4, maxX = (int) Math.floor(pos.field_1352 + BLAST_REACH) >> 4;
        int minZ = (int) Math.floor(pos.field_1350 - BLAST_REACH) >> 4, maxZ = (int) Math.floor(pos.field_1350 + BLAST_REACH) >> 4;
        for (int x = minX; x <= maxX; x++)
            for (int z = minZ; z <= maxZ; z++)
                if (chunks.add(new class_1923(x, z))) state.queueImmediate(new class_1923(x, z));
        endTick = Math.max(endTick, (long) serverTick + fuse + CHAIN_GAP_TICKS);
    }

    public synchronized void tick(int serverTick) {
        if (endTick < 0 || serverTick < endTick) return;
        for (class_1923 pos : chunks) {
            state.getDirtyTracker().upgradeCause(pos, CauseModification.EXPLOSION, null);
            state.queueImmediate(pos);
        }
        chunks.clear();
        tnts.clear();
        endTick = -1;
    }
}
