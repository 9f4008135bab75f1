package org.quanoza.worldsmemory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.server.Main;

import org.quanoza.worldsmemory.commit.WorldMemoryState;

/** The stand-in server started by Main on a save folder, its console lines run and their output and log kept. */
public final class TestServer implements AutoCloseable {

    public final Main main;
    /**
     * The original streams are kept so crash() and close() can put them back.
     */
    private final PrintStream console = System.out, errors = System.err;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int seen;

    private TestServer(Path save, String... args) throws IOException {
        PrintStream capture = new PrintStream(out, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        // Errors go to the same buffer, so prints and log lines come back in the order they were
        // written.
        System.setErr(capture);
        main = Main.start(args, save);
    }

    public static TestServer start(Path save, String... args) throws IOException { return new TestServer(save, args); }

    /** Runs console lines and returns what they printed and logged. */
    public String run(String... lines) {
        for (String line : lines) main.handle(line);
        String all = out.toString(StandardCharsets.UTF_8);
        // seen marks what earlier calls already returned. A call with no lines therefore collects
        // only output produced since then.
        String printed = all.substring(seen);
        seen = all.length();
        return printed;
    }

    public class_3218 overworld() { return main.server.method_30002(); }

    public WorldMemoryState state() { return WorldMemoryState.get(class_1937.field_25179); }

    public class_2680 block(int x, int y, int z) { return overworld().method_8320(new class_2338(x, y, z)); }

    /** Waits until the clock has moved, so that the next commit gets a later timestamp. */
    public static void nextMillis() throws InterruptedException { Thread.sleep(3); }

    /** Leaves the server as a killed process would: nothing stopped or saved. */
    public void crash() {
        // This only restores the streams and leaves main running, so a later start on the same
        // save finds it as a crash left it.
        System.setOut(console);
        System.setErr(errors);
    }

    @Override
    public void close() {
        // Stopping before the streams are restored keeps shutdown output captured.
        main.stop();
        crash();
    }
}
