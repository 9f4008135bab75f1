package org.quanoza.worldsmemory.commit;

import net.minecraft.server.MinecraftServer;

import org.quanoza.worldsmemory.WMConfig;

/**
 * Scheduler for periodic commit operations.
 * Ticks the TntChainTracker and drains the immediate commit queue every tick,
 * and queues dirty chunks every commitIntervalTicks.
 */
public class CommitScheduler {

    private final WorldMemoryState state;

    private int tickCounter = 0;

    CommitScheduler(WorldMemoryState state) {
        this.state = state;
    }

    public void tick(MinecraftServer server) {
        state.getTntChainTracker().tick(server.method_3780());
        state.drainImmediateQueue(server);
        tickCounter++;
        // Uses >= rather than ==, so a commitIntervalTicks lowered at runtime below the current
        // count fires on the next call. A value of 1 or less fires every call.
        if (tickCounter >= WMConfig.get().commitIntervalTicks) {
            tickCounter = 0;
            state.queueDirtyChunks();
        }
    }
}
