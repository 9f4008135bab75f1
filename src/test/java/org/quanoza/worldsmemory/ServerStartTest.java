/*
 * Starts a full server through Main on a temporary save and checks its captured output. The checks
 * cover the library's ready line, the client entrypoint, the three Oracle worlds and how /wm
 * commands respond. A second test runs Main in datagen mode and checks that only the data
 * generator runs.
 */
package org.quanoza.worldsmemory;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quanoza.worldsmemory.oracle.OracleDimension;

class ServerStartTest {

    @TempDir
    Path save;

    @Test
    void startLoadsTheModItsOracleWorldsAndCommands() throws Exception {
        try (TestServer server = TestServer.start(save, "client")) {
            String log = server.run();
            assertTrue(log.contains("WorldMemoryLib ready."), log);
            assertTrue(log.contains("Client entrypoint org.quanoza.worldsmemory.client.WorldsmemoryClient run"), log);
            for (var key : java.util.List.of(OracleDimension.ORACLE_OVERWORLD, OracleDimension.ORACLE_NETHER, OracleDimension.ORACLE_END)) {
                assertNotNull(server.main.server.method_3847(key));
                assertTrue(log.contains("Loaded world " + key.method_29177()), log);
            }
            // Checks that status reports the overworld as reliable, that an unknown subcommand is
            // rejected, and that a radius above 32 fails the integer argument bound.
            assertTrue(server.run("/wm status").contains("[WM] Status minecraft:overworld : FIABLE"));
            assertTrue(server.run("/wm nothing").contains("Unknown or incomplete command"));
            assertTrue(server.run("/wm rollback radius 99").contains("Integer must not be more than 32, found 99"));
        }
    }

    @Test
    void datagenRunsOnlyTheDataGeneratorAndReportsItsPack() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The log output is read from System.err here, and the original stream is restored in
        // finally so that later tests print normally.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // In datagen mode Main.start is expected to return null instead of a running instance.
            assertNull(Main.start(new String[]{"datagen"}, save));
        } finally {
            System.setErr(err);
        }
        String log = out.toString(StandardCharsets.UTF_8);
        assertTrue(log.contains("WorldsmemoryDataGenerator: 1 pack(s) created"), log);
        // The library's ready line must not appear, which shows that datagen does not start it.
        assertFalse(log.contains("WorldMemoryLib"), log);
    }
}
