/*
 * Builds an immutable rollback request through a Builder started by at(center). Unset values
 * default to radius 0, mode ETAT_PRECEDENT, 1 step, no entity mode (null) and a beforeTimestamp of
 * Long.MAX_VALUE; build() copies the builder's fields into the request. affectedChunks turns the
 * centre and the radius in blocks into the square of chunk columns they cover.
 */
package org.quanoza.worldsmemory.rollback;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;

/**
 * Demande de rollback autour d'une position.
 */
public final class RollbackRequest {

    private final class_2338 center;
    private final int radius;
    private final RollbackMode chunkMode;
    private final int steps;
    private final EntityMode entityMode;
    private final long beforeTimestamp;

    private RollbackRequest(Builder b) {
        center = b.center;
        radius = b.radius;
        chunkMode = b.chunkMode;
        steps = b.steps;
        entityMode = b.entityMode;
        beforeTimestamp = b.beforeTimestamp;
    }

    public static Builder at(class_2338 center) { return new Builder(center); }

    public RollbackMode chunkMode() { return chunkMode; }
    public int steps() { return steps; }
    public EntityMode entityMode() { return entityMode; }
    public long beforeTimestamp() { return beforeTimestamp; }

    /** Les chunks que le rayon (en blocs) atteint autour du centre ; rayon 0 : le chunk du centre. */
    public Set<class_1923> affectedChunks() {
        Set<class_1923> chunks = new LinkedHashSet<>();
        // A right shift by 4 is a floor division by 16, so negative coordinates land in the right
        // chunk: x = -1 gives chunk -1, not 0. Example: centre x = 20 with radius 10 spans (10 >>
        // 4) = 0 to (30 >> 4) = 1, which is two columns.
        for (int cx = (center.method_10263() - radius) >> 4; cx <= (center.method_10263() + radius) >> 4; cx++)
            for (int cz = (center.method_10260() - radius) >> 4; cz <= (center.method_10260() + radius) >> 4; cz++)
                chunks.add(new class_1923(cx, cz));
        // The LinkedHashSet keeps insertion order (x outer, z inner), and each chunk appears once.
        return chunks;
    }

    public static final class Builder {
        private final class_2338 center;
        private int radius;
        private RollbackMode chunkMode = RollbackMode.ETAT_PRECEDENT;
        private int steps = 1;
        /**
         * Stays null unless entityMode() is called.
         */
        private EntityMode entityMode;
        /**
         * Defaults to the largest long, so every stored timestamp compares as below it.
         */
        private long beforeTimestamp = Long.MAX_VALUE;

        private Builder(class_2338 center) { this.center = center; }

        /**
         * The radius is in blocks, not chunks.
         */
        public Builder radius(int blocks) { radius = blocks; return this; }
        public Builder chunkMode(RollbackMode mode) { chunkMode = mode; return this; }
        public Builder steps(int n) { steps = n; return this; }
        public Builder entityMode(EntityMode mode) { entityMode = mode; return this; }
        public Builder beforeTimestamp(long ts) { beforeTimestamp = ts; return this; }
        public RollbackRequest build() { return new RollbackRequest(this); }
    }
}
