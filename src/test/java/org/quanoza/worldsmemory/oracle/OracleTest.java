/*
 * Tests the oracle commands on a TestServer started in a fresh temporary save for each test, and
 * also calls PlayerPositionTracker, PlayerActionTracker, GhostManager and OracleManager directly
 * with made-up UUIDs and timestamps. The command tests record two snapshots in chunk [0,0] and
 * then enter or apply one of them. They then poll the oracle world's column at (2, y, 2) tick by
 * tick and match packet lines in the server output. Everything passed through run is kept in out,
 * which the assertions print only when they fail.
 */
package org.quanoza.worldsmemory.oracle;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.quanoza.worldsmemory.TestServer;

class OracleTest {
    static final class_2680 AIR = class_2246.field_10124.method_9564(), STONE = class_2246.field_10340.method_9564(),
            GLASS = class_2246.field_10033.method_9564(), GRASS = class_2246.field_10219.method_9564();
    @TempDir Path save;
    TestServer s;
    final StringBuilder out = new StringBuilder();

    @BeforeEach void start() throws Exception { s = TestServer.start(save); }

    @AfterEach void stop() { s.run("join", "/oracle exit", "tick 10"); s.close(); }

    String run(String... lines) { String o = s.run(lines); out.append(o); return o; }

    Object world() { return s.main.player.method_51469().method_27983(); }

    class_2680 twin(int y) { return s.main.server.method_3847(OracleDimension.ORACLE_OVERWORLD).method_8320(new class_2338(2, y, 2)); }

    /**
     * The state is checked before each tick, so 0 means it was already there and 201 means it
     * appeared after 201 ticks. It gives -1 if the state does not appear within 3000 ticks. Each
     * call counts from where the previous one stopped.
     */
    int ticksUntil(class_2680 state, int y) {
        for (int i = 0; i < 3000; i++, run("tick")) if (twin(y).equals(state)) return i;
        return -1;
    }

    /** Stone then, a second later, glass placed in chunk [0,0] while moving; the list's timestamps, oldest first. */
    long[] history() throws Exception {
        run("tp 3 64 3", "tick 20", "place 2 64 2 minecraft:stone", "tick 201");
        // This is real time, not ticks, so the two snapshot timestamps are at least 1100 ms apart.
        Thread.sleep(1100);
        // The player moves between the two teleports while the glass is placed. Only the clickable
        // "/oracle <ts> 2" commands are kept, and they are sorted, so ts[0] is the stone snapshot
        // and ts[1] the glass one.
        String list = run("tp 5 64 5", "tick", "tp 6 64 6", "place 2 65 2 minecraft:glass", "tick 201", "/oracle list");
        return Pattern.compile("\\{/oracle (\\d+) 2}").matcher(list).results()
                .mapToLong(r -> Long.parseLong(r.group(1))).sorted().toArray();
    }

    @Test void listThenEnterReplaysTheTwinAndTheGhost() throws Exception {
        assertTrue(run("/oracle list").contains("Aucun snapshot dans un rayon de 2"));
        long[] ts = history();
        assertEquals(2, ts.length, out::toString);
        run("/oracle " + ts[1] + " 1");
        assertEquals(OracleDimension.ORACLE_OVERWORLD, world());
        assertEquals(List.of(GRASS, AIR, AIR), List.of(twin(63), twin(64), twin(65)));
        // The stone needs more than 200 ticks to appear. The glass count starts once the stone is
        // there, while y 65 is still air, and needs more than 100 further ticks.
        assertTrue(ticksUntil(STONE, 64) > 200, out::toString);
        assertEquals(AIR, twin(65));
        assertTrue(ticksUntil(GLASS, 65) > 100, out::toString);
        for (String p : List.of("class_2703[", "class_2613[", "class_2685[", "class_2777["))
            assertTrue(out.toString().contains("[packet -> Operator] " + p), p);
    }

    @Test void applyAndPlayRestartTheReplay() throws Exception {
        assertTrue(run("/oracle play").contains("Aucun timestamp appliqué"));
        assertTrue(run("/oracle apply 5").contains("Aucune session oracle active"));
        long[] ts = history();
        run("/oracle " + ts[1] + " 1", "tick 5");
        // One millisecond either side of ts[0] + 60 000 gives different results. At 60 001 the
        // stone state is applied and the ghost replay restarts. At 59 999 only seed terrain is
        // shown, which leaves air at 64.
        String o = run("/oracle apply " + (ts[0] + 60_001));
        assertTrue(o.contains("class_2716[") && o.contains("[WM] Ghost replay —"), o);
        assertEquals(List.of(STONE, AIR), List.of(twin(64), twin(65)));
        assertTrue(run("tick").contains("class_2613["));
        o = run("/oracle play");
        assertTrue(o.contains("class_2716[") && o.contains("Ghost replay lancé pour t=" + (ts[0] + 60_001)), o);
        assertTrue(run("tick").contains("class_2613["));
        assertTrue(run("/oracle apply " + (ts[0] + 59_999)).contains("terrain seed affiché"));
        assertEquals(AIR, twin(64));
    }

    @Test void exitReturnsThePlayerWhereAndAsTheyWere() {
        var p = s.main.player;
        // The mode is field_9220 on entry and field_9219 inside. Exit must restore the mode from
        // entry and the entry position 3, 64, 3, despite the later teleport to 40, 70, 40.
        p.method_7336(class_1934.field_9220);
        run("tp 3 64 3", "/oracle enter", "tp 40 70 40");
        assertEquals(OracleDimension.ORACLE_OVERWORLD, world());
        p.method_7336(class_1934.field_9219);
        run("/oracle exit");
        assertEquals(class_1937.field_25179, world());
        assertEquals(List.of(3.0, 64.0, 3.0), List.of(p.method_23317(), p.method_23318(), p.method_23321()));
        assertEquals(class_1934.field_9220, p.field_13974.method_14257());
        assertTrue(run("/oracle exit").contains("Aucune session oracle active"));
    }

    @Test void leavingEndsTheSessionAndRejoiningInsideLeavesTheOracleAfterTenTicks() {
        run("/oracle enter", "leave", "tick");
        assertFalse(OracleManager.hasActiveSession());
        assertNull(s.main.server.method_3847(OracleDimension.ORACLE_OVERWORLD).method_14178().method_21730(0, 0));
        // After rejoining, the player is back in the oracle world and stays there for nine ticks,
        // then is sent to spawn on the tenth.
        run("join", "tick 9");
        assertEquals(OracleDimension.ORACLE_OVERWORLD, world());
        assertTrue(run("tick").contains("retour au point de réapparition"));
        assertEquals(class_1937.field_25179, world());
    }

    @Test void positionBufferKeepsTheWindowInOrderAndIsBounded() {
        UUID u = UUID.randomUUID();
        // Timestamps 1 to MAX_FRAMES + 5 are pushed, so exactly 1 to 5 must be dropped and 6 is
        // the oldest one left. Both 100 and 101 come back, so both ends of the range are
        // inclusive.
        for (long t = 1; t <= PlayerPositionTracker.MAX_FRAMES + 5; t++) PlayerPositionTracker.tick(u, t, t, 64, 0, 0, 0, 0);
        assertEquals(List.of(6L, 7L, 8L), times(PlayerPositionTracker.getFrames(u, 0, 8)));
        assertEquals(List.of(100L, 101L), times(PlayerPositionTracker.getFrames(u, 100, 101)));
        assertEquals(PlayerPositionTracker.MAX_FRAMES, PlayerPositionTracker.getFrames(u, 0, Long.MAX_VALUE).size());
    }

    static List<Long> times(List<PositionFrame> frames) { return frames.stream().map(PositionFrame::timestampMs).toList(); }

    @Test void actionTrackerRecordsAHeldItemOnlyWhenItChanges() {
        UUID u = UUID.randomUUID();
        class_3222 p = s.main.player;
        // There are two ticks before the stack goes into slot field_6173 and two after. Only tick
        // 3, where the stack changed, gives a frame; the starting stack gives none.
        PlayerActionTracker.tick(u, 1, p);
        PlayerActionTracker.tick(u, 2, p);
        p.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        PlayerActionTracker.tick(u, 3, p);
        PlayerActionTracker.tick(u, 4, p);
        List<PlayerActionFrame> a = PlayerActionTracker.getFrames(u, 0, 10);
        assertEquals(1, a.size(), a::toString);
        var c = assertInstanceOf(PlayerActionFrame.ChangeItem.class, a.get(0));
        assertEquals(List.of(3L, class_1304.field_6173), List.of(c.timestampMs(), c.slot()));
        assertTrue(class_1799.method_7973(new class_1799(class_1802.field_8371), c.stack()));
    }

    /** Frames for a fresh player far in the past, so that only its ghost is replayed; returns the spawn's match. */
    Matcher replay(long t, int frames) {
        UUID u = UUID.randomUUID();
        // The frames are 50 ms apart with x = 100 + i, so the ghost spawns at (100, 70, 200) and
        // steps one in x per frame.
        for (int i = 0; i < frames; i++) PlayerPositionTracker.tick(u, t + 50 * i, 100 + i, 70, 200, 0, 0, 0);
        // This empty run gathers the output so far, so the run after tickAll holds only what the
        // replay sent.
        s.run();
        GhostManager.startAll(s.main.player, t);
        GhostManager.tickAll(s.main.player);
        String o = s.run();
        Matcher m = Pattern.compile("class_2613\\[entityId=(\\d+), uuid=([-0-9a-f]+), x=100.0, y=70.0, z=200.0").matcher(o);
        assertTrue(m.find(), o);
        // The listing entry must carry the spawned uuid as its profile id and the first eight
        // characters of the recorded UUID as its name.
        assertTrue(o.contains("class_2703[actions=9, entries=[Entry[profileId=" + m.group(2) + ", name=" + u.toString().substring(0, 8)), o);
        return m;
    }

    @Test void aReplaySpawnsMovesAndDestroysItsGhost() {
        Matcher m = replay(1_000_000_000L, 3);
        GhostManager.tickAll(s.main.player);
        // The second tick moves the same entity id in x only, following the frames.
        assertTrue(s.run().contains("class_2685[entityId=" + m.group(1) + ", deltaX=4096, deltaY=0, deltaZ=0"));
        GhostManager.stopAll(s.main.player);
        String o = s.run();
        // The ghost is removed both by entity id and by profile id, and no session is left
        // afterwards.
        assertTrue(o.contains("class_2716[entityIds=[" + m.group(1) + "]]") && o.contains("class_7828[profileIds=[" + m.group(2) + "]]"), o);
        assertFalse(GhostManager.hasActiveSessions(s.main.player.method_5667()));
    }

    @Test void aFinishedReplayDestroysItsGhost() {
        // A single frame leaves nothing to play after the spawn, so the next tick destroys the
        // ghost and ends the session.
        Matcher m = replay(2_000_000_000L, 1);
        GhostManager.tickAll(s.main.player);
        assertTrue(s.run().contains("class_2716[entityIds=[" + m.group(1) + "]]"));
        assertFalse(GhostManager.hasActiveSessions(s.main.player.method_5667()));
    }

    @Test void aSessionBelongsToItsPlayerAndIsTheOnlyOne() {
        run("/oracle enter");
        assertFalse(OracleManager.end(UUID.randomUUID(), s.main.server));
        assertEquals(s.main.player.method_5667(), OracleManager.activePlayerUuid());
        // A second enter for the same player is refused. Inside a session, play still needs a
        // timestamp to have been applied.
        assertFalse(OracleManager.enter(s.main.player, 1, s.state(), null));
        assertTrue(run().contains("Session oracle déjà active"));
        assertTrue(run("/oracle play").contains("Aucun timestamp appliqué"));
    }
}
