/*
 * Checks rollback and purge on a TestServer in a temporary directory in two ways: through /wm chat
 * commands, whose French replies are matched as text, and through RollbackEngine, PurgeEngine and
 * HistoryIndex called directly. The direct tests build history by hand. They set blocks, serialize
 * chunk (0, 0) into the ObjectStore and append a SnapshotEntry with a chosen timestamp, so exact
 * timestamp and age rules can be checked. Each test opens its own server in try-with-resources,
 * which closes it even when an assertion fails.
 */
package org.quanoza.worldsmemory.rollback;

import static org.junit.jupiter.api.Assertions.*;
import static org.quanoza.worldsmemory.commit.CauseModification.*;

import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

import net.minecraft.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quanoza.worldsmemory.TestServer;
import org.quanoza.worldsmemory.commit.CauseModification;
import org.quanoza.worldsmemory.purge.*;
import org.quanoza.worldsmemory.storage.*;

class RollbackPurgeTest {

    @TempDir Path dir;

    /**
     * WATER3 sets field_12538 to 3, so a check against it also covers a block's property values,
     * not just its block.
     */
    static final class_2680 STONE = class_2246.field_10340.method_9564(), AIR = class_2246.field_10124.method_9564(),
        GRASS = class_2246.field_10219.method_9564(), GLASS = class_2246.field_10033.method_9564(),
        PLANKS = class_2246.field_10161.method_9564(), WATER3 = class_2246.field_10382.method_9564().method_11657(class_2741.field_12538, 3);
    /**
     * Chunk (0, 0) holds x and z from 0 to 15, so every block the tests set by hand, at 1 to 5,
     * lies in it.
     */
    static final class_1923 C0 = new class_1923(0, 0);

    /** The clickable commands of a listing, in order. */
    static List<String> cmds(String out, String prefix) {
        List<String> found = new ArrayList<>();
        // Pattern.quote makes the prefix literal. Each match runs to the first closing brace, and
        // group 1 leaves the braces out.
        Matcher m = Pattern.compile("\\{(" + Pattern.quote(prefix) + "[^}]*)}").matcher(out);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    static SnapshotEntry entry(TestServer s, long ts) throws Exception {
        byte[] bytes = WMChunkSerializer.toBytes(WMChunkSerializer.toNbt(s.overworld(), C0));
        return new SnapshotEntry(ts, s.state().getObjectStore().store(bytes), JOUEUR, null);
    }

    @Test
    void rollbackChunkAppliesFirstEntryAndUndoRevertsIt() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("place 1 64 1 minecraft:stone", "tick 201");
            TestServer.nextMillis();
            String list = s.run("place 2 64 2 minecraft:glass", "break 1 64 1", "tick 201", "/wm rollback chunk");
            List<String> c = cmds(list, "/wm rollback apply ");
            // The listing counts three entries but offers two apply commands, with seed first.
            // Applying the second restores the state after the first batch: stone at (1, 64, 1)
            // and no glass.
            assertTrue(list.contains("3 entrée(s)") && c.size() == 2 && c.get(0).equals("/wm rollback apply seed 0 0"), list);
            String out = s.run(c.get(1));
            assertEquals(STONE, s.block(1, 64, 1), out);
            assertEquals(AIR, s.block(2, 64, 2), out);
            out = s.run("/wm undo");
            assertEquals(AIR, s.block(1, 64, 1), out);
            assertEquals(GLASS, s.block(2, 64, 2), out);
            // A second undo finds nothing left, so one rollback gives one undo step.
            out = s.run("/wm undo");
            assertTrue(out.contains("Aucun rollback à annuler"), out);
        }
    }

    @Test
    void rollbackChunkSeedRestoresGeneratedTerrain() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            // Seed mode needs no recorded history: with no tick in between, the stone goes and the
            // broken grass comes back.
            String out = s.run("place 3 64 3 minecraft:stone", "break 0 63 0", "/wm rollback chunk seed");
            assertEquals(AIR, s.block(3, 64, 3), out);
            assertEquals(GRASS, s.block(0, 63, 0), out);
        }
    }

    @Test
    void rollbackRadiusListsGroupedEventsAndSeedRestoresTheSquare() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            String list = s.run("place 1 64 1 minecraft:stone", "place -5 64 20 minecraft:glass", "tick 201",
                "/wm rollback radius 1");
            // Radius 1 gives a 3 × 3 square of 9 chunks. The placements fall in chunks (0, 0) and
            // (-1, 1), which are the two with data.
            assertTrue(list.contains("9 chunks (2 avec données) · 2 événement(s)"), list);
            String out = s.run("/wm rollback radius 1 seed");
            assertEquals(AIR, s.block(1, 64, 1), out);
            assertEquals(AIR, s.block(-5, 64, 20), out);
        }
    }

    @Test
    void entityRollbackBringsKilledZombieBack() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("/wm test zombie", "kill");
            TestServer.nextMillis();
            String list = s.run("tick 201", "/wm rollback entity");
            List<String> c = cmds(list, "/wm rollback entity apply ");
            assertFalse(c.isEmpty(), list);
            String out = s.run(c.get(0), "kill");
            assertTrue(out.contains("killed zombie"), out);
        }
    }

    @Test
    void purgeByCauseAgeAdminAndNone() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("place 1 64 1 minecraft:stone", "tick 201");
            TestServer.nextMillis();
            s.overworld().method_8501(new class_2338(2, 64, 2), GLASS);
            s.run("/wm test zombie", "kill", "tick 201");
            // Only the entity-caused snapshot goes. The purge by age 1 then removes nothing, and
            // the administrative purge takes the last entry and writes its note to purge.log.
            String out = s.run("/wm purge cause entite");
            assertTrue(out.contains("1 entrée(s) retirée(s) dans 1 chunk(s), 1 objet(s) et 1 snapshot(s)"), out);
            out = s.run("/wm log");
            assertTrue(out.contains("1 snapshot(s)") && out.contains("JOUEUR") && !out.contains("ENTITE"), out);
            out = s.run("/wm purge age 1");
            assertTrue(out.contains("0 entrée(s) retirée(s)"), out);
            out = s.run("/wm purge admin some note");
            assertTrue(out.contains("1 entrée(s) retirée(s)"), out);
            out = s.run("/wm log");
            assertTrue(out.contains("aucun snapshot"), out);
            String log = Files.readString(s.state().getWorldMemoryDir().resolve("purge.log"));
            assertTrue(log.contains("ADMINISTRATIVE \"some note\""), log);
            out = s.run("/wm purge aucune");
            assertTrue(out.contains("rien à faire"), out);
        }
    }

    @Test
    void hardcoreDeathIsUndoneAtReconnect() throws Exception {
        try (TestServer s = TestServer.start(dir, "hardcore")) {
            class_3222 p = s.main.player;
            String out = s.run("die");
            // Dying in hardcore sets the mode to field_9219. After leave and join the mode is
            // field_9215 and the stored death is gone.
            assertEquals(class_1934.field_9219, p.field_13974.method_14257(), out);
            out = s.run("leave", "join");
            assertEquals(class_1934.field_9215, p.field_13974.method_14257(), out);
            assertFalse(s.state().getPlayerDeathStore().hasDeath(p.method_5667()), out);
        }
    }

    @Test
    void etatPrecedentUsesLatestStrictlyBeforeAndReportsChunksWithoutHistory() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            class_2338 p = new class_2338(1, 64, 1);
            HistoryIndex h = s.state().getHistoryIndex();
            s.overworld().method_8501(p, STONE);
            s.overworld().method_8501(new class_2338(2, 64, 2), WATER3);
            // Entry 1000 holds stone at p and WATER3 at (2, 64, 2), entry 2000 holds glass, and
            // the world finally has planks.
            h.append(C0, entry(s, 1000));
            s.overworld().method_8501(p, GLASS);
            h.append(C0, entry(s, 2000));
            s.overworld().method_8501(p, PLANKS);
            RollbackEngine engine = new RollbackEngine(s.state(), s.overworld());
            // Before 2000 means strictly earlier, so entry 1000 is used: the stone comes back and
            // the water keeps its level.
            RollbackResult r = engine.execute(RollbackRequest.at(p).beforeTimestamp(2000).build());
            assertEquals(STONE, s.block(1, 64, 1), r.summary());
            assertEquals(WATER3, s.block(2, 64, 2), r.summary());
            assertTrue(r.success() && !r.degraded(), r.summary());
            // Radius 16 around x, z = 1 spans chunks -1 to 1 on each axis, which is nine chunks,
            // and only C0 has history. C0 gets entry 2000 (glass), yet the result is degraded and
            // not a success.
            r = engine.execute(RollbackRequest.at(p).radius(16).beforeTimestamp(2001).build());
            assertEquals(GLASS, s.block(1, 64, 1), r.summary());
            assertTrue(!r.success() && r.degraded(), r.summary());
            // Nothing lies strictly before 1000, so the request fails without degrading and leaves
            // the block as it was.
            r = engine.execute(RollbackRequest.at(p).beforeTimestamp(1000).build());
            assertFalse(r.success() || r.degraded(), r.summary());
            assertEquals(GLASS, s.block(1, 64, 1), r.summary());
            // Here x runs from -5 to 5, reaching chunks -1 and 0, while z runs from 3 to 13 and
            // stays in chunk 0, which gives two chunks.
            assertEquals(Set.of(C0, new class_1923(-1, 0)), RollbackRequest.at(new class_2338(0, 64, 8)).radius(5).build().affectedChunks());
        }
    }

    @Test
    void deltaExplosionsRestoresExplodedBlocksButKeepsLaterChanges() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("place 5 64 5 minecraft:stone", "tick 201");
            // The grass is removed directly in the world, and the chunk is marked with cause
            // EXPLOSION and queued. The tick records this before the planks are placed, so the
            // planks come after the explosion.
            for (int x = 1; x <= 3; x++) s.overworld().method_8501(new class_2338(x, 63, x), AIR);
            s.state().getDirtyTracker().upgradeCause(C0, CauseModification.EXPLOSION, null);
            s.state().queueDirtyChunks();
            s.run("tick", "place 2 63 2 minecraft:oak_planks");
            // Grass must return at 1 and 3, while the later planks at 2 and the earlier stone at 5
            // stay.
            RollbackResult r = new RollbackEngine(s.state(), s.overworld()).execute(RollbackRequest
                .at(new class_2338(0, 64, 0)).chunkMode(RollbackMode.DELTA_EXPLOSIONS_ONLY).build());
            assertTrue(r.success(), r.summary());
            assertEquals(GRASS, s.block(1, 63, 1), r.summary());
            assertEquals(GRASS, s.block(3, 63, 3), r.summary());
            assertEquals(PLANKS, s.block(2, 63, 2), r.summary());
            assertEquals(STONE, s.block(5, 64, 5), r.summary());
        }
    }

    @Test
    void purgeAgeAndInactivityCutAtDaysBeforeNow() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            // recent is one day minus a minute old, and idle's newest entry is one day plus a
            // minute old. The minute on each side keeps both on their side of the one-day cut
            // while the test runs.
            long day = 86_400_000L, now = System.currentTimeMillis(), recent = now - day + 60_000;
            class_1923 idle = new class_1923(5, 5), active = new class_1923(6, 6);
            HistoryIndex h = s.state().getHistoryIndex();
            String hash = s.state().getObjectStore().store(new byte[]{1});
            h.append(idle, new SnapshotEntry(now - 3 * day, hash, JOUEUR, null));
            h.append(idle, new SnapshotEntry(now - day - 60_000, hash, JOUEUR, null));
            h.append(active, new SnapshotEntry(now - 3 * day, hash, JOUEUR, null));
            h.append(active, new SnapshotEntry(recent, hash, JOUEUR, null));
            PurgeEngine engine = new PurgeEngine(s.state(), dir);
            // By inactivity, idle loses its whole history, while active, which has a recent entry,
            // keeps both, even the three-day-old one.
            PurgeResult r = engine.execute(PurgeType.CONDITIONNELLE, PurgePolicy.parInactivite(1), null);
            assertEquals(List.of(), h.getHistory(idle), r.summary());
            assertEquals(2, h.getHistory(active).size(), r.summary());
            // By age, only entries older than a day go, so active keeps just recent.
            r = engine.execute(PurgeType.CONDITIONNELLE, PurgePolicy.parAge(1), null);
            assertEquals(List.of(recent), h.getHistory(active).stream().map(SnapshotEntry::timestamp).toList(), r.summary());
        }
    }

    @Test
    void purgeRefusesBadRequestsAndKeepsObjectsStillReferenced() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            ObjectStore objects = s.state().getObjectStore();
            // shared backs two C0 entries with different causes, and alone backs one ENTITE entry
            // in chunk (1, 0). C0 also gets entity data at timestamp 1.
            String shared = objects.store(new byte[]{1}), alone = objects.store(new byte[]{2});
            HistoryIndex h = s.state().getHistoryIndex();
            h.append(C0, new SnapshotEntry(1, shared, ENTITE, null));
            h.append(C0, new SnapshotEntry(2, shared, JOUEUR, null));
            h.append(new class_1923(1, 0), new SnapshotEntry(3, alone, ENTITE, null));
            s.state().getEntityStore().put(C0, 1, List.of());
            PurgeEngine engine = new PurgeEngine(s.state(), dir);
            // A conditional purge with no policy and an administrative one with a blank note are
            // both refused, and the checks that follow show nothing changed.
            assertThrows(IllegalArgumentException.class, () -> engine.execute(PurgeType.CONDITIONNELLE, null, null));
            assertThrows(IllegalArgumentException.class, () -> engine.execute(PurgeType.ADMINISTRATIVE, null, " "));
            assertEquals(2, h.getHistory(C0).size());
            assertEquals(Set.of(shared, alone), objects.hashes());
            PurgeResult r = engine.execute(PurgeType.CONDITIONNELLE, PurgePolicy.parCause(ENTITE), null);
            // Both ENTITE entries go, across two chunks. alone is deleted, but shared stays
            // because the JOUEUR entry still uses it, and C0's entity data is emptied.
            assertEquals(new PurgeResult(2, 2, 1, 1), r, r.summary());
            assertEquals(Set.of(shared), objects.hashes(), r.summary());
            assertEquals(List.of(), s.state().getEntityStore().getTimestamps(C0), r.summary());
        }
    }
}
