/*
 * Drives a test server through console lines and direct calls to check the commit pipeline. Dirty
 * chunks must become history entries carrying their gravest cause and player, history and seeds
 * must survive a restart, and a crash must mark the following snapshots POST_CRASH. Other tests
 * cover a round trip through the chunk serializer and TNT chains that commit both before and
 * after. Each test gets a fresh temporary save, and tick runs of 200 or 201 cover one commit
 * interval.
 */
package org.quanoza.worldsmemory.commit;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quanoza.worldsmemory.TestServer;
import org.quanoza.worldsmemory.Worldsmemory;
import org.quanoza.worldsmemory.storage.HistoryIndex;
import org.quanoza.worldsmemory.storage.SnapshotEntry;
import org.quanoza.worldsmemory.storage.WMChunkSerializer;

class MemoryCoreTest {

    private static final class_1923 ORIGIN = new class_1923(0, 0);

    @TempDir
    Path save;

    /**
     * History is oldest first, so the newest entry is the last one; null means the chunk has no
     * entry.
     */
    private static SnapshotEntry latest(TestServer s, class_1923 pos) throws Exception {
        List<SnapshotEntry> history = s.state().getHistoryIndex().getHistory(pos);
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    @Test
    void committedChangesAreLoggedOldestFirstWithCauseAndPlayer() throws Exception {
        try (TestServer s = TestServer.start(save)) {
            // Both changes fall in chunk (0, 0) before the first commit, so they produce one
            // snapshot. nextMillis makes sure the second commit gets a later timestamp.
            s.run("place 1 64 1 minecraft:stone", "break 2 63 2", "tick 201");
            TestServer.nextMillis();
            String out = s.run("place 3 64 3 minecraft:glass", "tick 200", "/wm log");
            String player = s.main.player.method_5667().toString().substring(0, 8);
            assertTrue(out.contains("[WM] Log [0, 0] — 2 snapshot(s)"), out);
            // #1 must be listed before the newest entry, which carries the ► marker.
            assertTrue(out.indexOf("  #1 | ") < out.indexOf("► #2 | "), out);
            assertTrue(out.contains("| JOUEUR [" + player), out);
            // Block 200 is in chunk 200 >> 4 = 12, which has no history.
            assertTrue(s.run("tp 200 64 200", "/wm log").contains("[WM] Log [12, 12] — aucun snapshot"));
        }
    }

    @Test
    void debugFlagsLogCommitTimeAndLeaveFluidChangesOut() throws Exception {
        try (TestServer s = TestServer.start(save)) {
            assertTrue(s.run("/wm debug").contains("Debug timing: ON"));
            assertTrue(s.run("place 1 64 1 minecraft:stone", "tick 201").contains("[TIMING] 1 chunk(s) commités"));
            assertTrue(s.run("/wm debug fluide").contains("Debug fluide: MASQUÉ"));
            s.overworld().method_8501(new class_2338(2, 64, 2), class_2246.field_10382.method_9564());
            // While DEBUG_SKIP_FLUIDE is set, upgradeCause drops FLUIDE marks, so the latest entry
            // is still the earlier JOUEUR one.
            s.state().getDirtyTracker().upgradeCause(ORIGIN, CauseModification.FLUIDE, null);
            s.run("tick 200");
            assertEquals(CauseModification.JOUEUR, latest(s, ORIGIN).cause());
            s.run("/wm debug fluide");
            s.state().getDirtyTracker().upgradeCause(ORIGIN, CauseModification.FLUIDE, null);
            // The second /wm debug turns timing off, so no [TIMING] line appears, and since the
            // fluid flag is off again the FLUIDE mark is committed.
            assertFalse(s.run("/wm debug", "tick 200").contains("[TIMING]"));
            assertEquals(CauseModification.FLUIDE, latest(s, ORIGIN).cause());
        } finally {
            // Both flags are static, so they are reset here or they would leak into other tests.
            Worldsmemory.DEBUG_TIMING = false;
            Worldsmemory.DEBUG_SKIP_FLUIDE = false;
        }
    }

    @Test
    void killedZombieIsReadBackWithItsChainmailAndSword() throws Exception {
        try (TestServer s = TestServer.start(save)) {
            // The killed zombie must be read back with its equipment, and the death marks the
            // chunk with cause ENTITE.
            String out = s.run("/wm test zombie", "kill", "/wm test readentity");
            assertTrue(out.contains("#1 type   : minecraft:zombie"), out);
            assertTrue(out.contains("armure[chestplate] : minecraft:chainmail_chestplate"), out);
            assertTrue(out.contains("main    : minecraft:iron_sword"), out);
            s.run("tick 201");
            assertEquals(CauseModification.ENTITE, latest(s, ORIGIN).cause());
        }
    }

    @Test
    void historyAndSeedSurviveARestartAndACrashMarksTheNextSnapshots() throws Exception {
        try (TestServer s = TestServer.start(save)) {
            s.run("place 1 64 1 minecraft:stone", "tick 201");
        }
        // This server is never stopped. crash() only restores the console streams, so the next
        // start sees an unclean shutdown.
        TestServer crashed = TestServer.start(save);
        assertTrue(crashed.run("/wm status", "/wm log").contains("FIABLE"));
        assertEquals(1, crashed.state().getHistoryIndex().getHistory(ORIGIN).size());
        class_2680[] seed = WMChunkSerializer.decode(WMChunkSerializer.fromBytes(crashed.state().getSeedStore().load(ORIGIN)));
        // The seed is captured on first load, before the stone was placed, so it holds air at (1,
        // 64, 1). With a bottom of -64, the index is (64 + 64) × 256 + 1 × 16 + 1.
        assertEquals(class_2246.field_10124.method_9564(), seed[(64 + 64) * 256 + 16 + 1]);
        crashed.crash();
        try (TestServer s = TestServer.start(save)) {
            assertTrue(s.run("/wm status").contains("NON FIABLE (crash détecté à l'init)"));
            s.run("place 2 64 2 minecraft:glass", "tick 201");
            TestServer.nextMillis();
            s.run("place 3 64 3 minecraft:glass", "tick 200");
            List<SnapshotEntry> history = s.state().getHistoryIndex().getHistory(ORIGIN);
            // Expected order: the entry from the first session, then the first commit after the
            // crash (POST_CRASH), then a normal commit (JOUEUR).
            assertEquals(List.of(CauseModification.JOUEUR, CauseModification.POST_CRASH, CauseModification.JOUEUR),
                history.stream().map(SnapshotEntry::cause).toList());
        }
        try (TestServer s = TestServer.start(save)) {
            // After a clean stop, the next start is reliable again.
            assertTrue(s.run("/wm status").contains(": FIABLE"));
        }
    }

    @Test
    void spawnpointIsSyncedEverySecondAndClearedWhenGone() throws Exception {
        try (TestServer s = TestServer.start(save)) {
            UUID uuid = s.main.player.method_5667();
            s.main.player.method_26284(s.overworld().method_27983(), new class_2338(5, 64, 5), 90f, true, false);
            s.run("tick 20");
            // After 20 ticks the stored spawnpoint must match the one set on the player; clearing
            // it with null must remove the stored entry.
            assertEquals(new class_2338(5, 64, 5), s.state().getSpawnpointStore().get(uuid).pos());
            assertTrue(s.state().getSpawnpointStore().get(uuid).forced());
            s.main.player.method_26284(s.overworld().method_27983(), null, 0f, false, false);
            s.run("tick 20");
            assertNull(s.state().getSpawnpointStore().get(uuid));
        }
    }

    @Test
    void gravestCauseWinsAndAnUnchangedChunkAddsNoEntry() throws Exception {
        try (TestServer s = TestServer.start(save)) {
            UUID player = s.main.player.method_5667();
            s.run("place 1 64 1 minecraft:stone");
            s.state().getDirtyTracker().upgradeCause(ORIGIN, CauseModification.FLUIDE, null);
            s.run("tick 201");
            // JOUEUR outranks FLUIDE, so the merged mark keeps JOUEUR and the player's UUID.
            assertEquals(new SnapshotEntry(latest(s, ORIGIN).timestamp(), latest(s, ORIGIN).hash(), CauseModification.JOUEUR, player),
                latest(s, ORIGIN));
            s.state().getDirtyTracker().upgradeCause(ORIGIN, CauseModification.JOUEUR, player);
            s.run("tick 200");
            // The chunk did not change, so no history entry is added, yet the entity store still
            // gets a second timestamp.
            assertEquals(1, s.state().getHistoryIndex().getHistory(ORIGIN).size());
            assertEquals(2, s.state().getEntityStore().getTimestamps(ORIGIN).size());
            s.run("place 2 64 2 minecraft:stone");
            s.state().getDirtyTracker().upgradeCause(ORIGIN, CauseModification.EXPLOSION, null);
            s.run("tick 200");
            assertEquals(CauseModification.EXPLOSION, latest(s, ORIGIN).cause());
            // gravest returns the whole winning mark, so EXPLOSION replaces the player with its
            // own null.
            assertNull(latest(s, ORIGIN).playerUuid());
        }
    }

    @Test
    void serializedChunkReadsBackToTheSameBlocks() throws Exception {
        try (TestServer s = TestServer.start(save)) {
            s.run("place 1 64 1 minecraft:stone", "break 4 63 4", "place 15 300 15 minecraft:glass");
            class_2680[] blocks = WMChunkSerializer.read(s.overworld(), ORIGIN);
            byte[] bytes = WMChunkSerializer.toBytes(WMChunkSerializer.toNbt(s.overworld(), ORIGIN));
            assertArrayEquals(blocks, WMChunkSerializer.decode(WMChunkSerializer.fromBytes(bytes)));
            class_3218 oracle = s.main.server.method_3847(org.quanoza.worldsmemory.oracle.OracleDimension.ORACLE_OVERWORLD);
            // The test expects exactly the three edited blocks to differ in the Oracle copy, and
            // after writing them both chunks must read the same.
            assertEquals(3, WMChunkSerializer.write(oracle, 0, 0, blocks, true));
            assertArrayEquals(blocks, WMChunkSerializer.read(oracle, ORIGIN));
        }
    }

    @Test
    void tntChainCommitsBeforeThenMarksExplosionOnceTheChainIsOver() throws Exception {
        try (TestServer s = TestServer.start(save)) {
            TntChainTracker chain = s.state().getTntChainTracker();
            s.run("place 1 64 1 minecraft:tnt", "place 40 64 1 minecraft:tnt");
            int tick = s.main.server.method_3780();
            // With reach 8, x 1.5 spans blocks -6.5 to 9.5, which is chunks -1 to 0, so chunk (2,
            // 0) is untouched. endTick becomes tick + 80 + 20 = tick + 100.
            chain.onTntPrimed(s.overworld(), new class_243(1.5, 64, 1.5), UUID.randomUUID(), 80, tick);
            s.run("tick");
            assertEquals(CauseModification.JOUEUR, latest(s, ORIGIN).cause());
            assertNull(latest(s, new class_1923(2, 0)));
            // x 40.5 spans chunks 2 to 3. endTick grows to tick + 90 + 80 + 20 = tick + 190.
            chain.onTntPrimed(s.overworld(), new class_243(40.5, 64, 1.5), UUID.randomUUID(), 80, tick + 90);
            s.run("tick");
            assertEquals(CauseModification.JOUEUR, latest(s, new class_1923(2, 0)).cause());
            s.overworld().method_8501(new class_2338(1, 64, 1), class_2246.field_10124.method_9564());
            s.overworld().method_8501(new class_2338(40, 64, 1), class_2246.field_10124.method_9564());
            // After about 142 ticks the chain is still below tick + 190, so it has not ended.
            s.run("tick 140");
            assertEquals(CauseModification.JOUEUR, latest(s, ORIGIN).cause());
            // About 192 ticks have now passed, which exceeds tick + 190, so every chunk in the
            // chain is marked EXPLOSION and committed.
            s.run("tick 50");
            assertEquals(CauseModification.EXPLOSION, latest(s, ORIGIN).cause());
            assertEquals(CauseModification.EXPLOSION, latest(s, new class_1923(2, 0)).cause());
        }
    }

    @Test
    void getAtOrBeforeFindsTheLastEntryNotAfterTheTime(@TempDir Path dir) throws Exception {
        HistoryIndex index = new HistoryIndex(dir);
        SnapshotEntry first = new SnapshotEntry(100, "aaaaaaaa", CauseModification.JOUEUR, null);
        SnapshotEntry second = new SnapshotEntry(200, "bbbbbbbb", CauseModification.FLUIDE, null);
        index.append(ORIGIN, first);
        index.append(ORIGIN, second);
        // 99 is before the first entry, so null; 100 matches exactly, and 199 still falls back to
        // the first entry.
        assertNull(index.getAtOrBefore(ORIGIN, 99));
        assertEquals(first, index.getAtOrBefore(ORIGIN, 100));
        assertEquals(first, index.getAtOrBefore(ORIGIN, 199));
        // A new index on the same folder must read back the entries that were already written.
        assertEquals(second, new HistoryIndex(dir).getAtOrBefore(ORIGIN, Long.MAX_VALUE));
        assertNull(index.getAtOrBefore(new class_1923(1, 0), Long.MAX_VALUE));
    }
}
