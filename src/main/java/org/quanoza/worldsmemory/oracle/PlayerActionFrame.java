/*
 * Sealed set of replayable player actions, each stamped in milliseconds so the trackers can cut
 * them into time windows.
 */
package org.quanoza.worldsmemory.oracle;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Action d'un joueur rejouée par son ghost.
 */
public sealed interface PlayerActionFrame {

    /**
     * Shared by every action kind so one window filter serves them all.
     */
    long timestampMs();

    record Swing(long timestampMs, class_1268 hand) implements PlayerActionFrame {}

    record BreakBlock(long timestampMs, class_2338 pos, class_2680 state) implements PlayerActionFrame {}

    record ChangeItem(long timestampMs, class_1304 slot, class_1799 stack) implements PlayerActionFrame {}
}
