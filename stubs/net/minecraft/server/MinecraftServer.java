// Stand-in for Minecraft's MinecraftServer: its worlds, players, commands, save folder, tick counter and task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Path saveDir;
    private final boolean hardcore;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int ticks;

    public MinecraftServer(Path saveDir, boolean hardcore) { this.saveDir = saveDir; this.hardcore = hardcore; }

    /** Creates a world: the overworld saves in the save folder, the others in dimensions/<namespace>/<path>. */
    public class_3218 addWorld(class_5321<class_1937> key) {
        Path dir = key.equals(class_1937.field_25179) ? saveDir
                : saveDir.resolve("dimensions").resolve(key.method_29177().method_12836()).resolve(key.method_29177().method_12832());
        class_3218 world = new class_3218(this, key, dir);
        worlds.put(key, world);
        return world;
    }

    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    public class_3324 method_3760() { return playerManager; }
    public class_2170 method_3734() { return commandManager; }
    public int method_3780() { return ticks; }
    public boolean method_3754() { return hardcore; }
    public Path method_27050(class_5218 path) { return saveDir.resolve(path.method_27423()); }

    /**
     * The task is always queued until runTasks, whereas Minecraft runs it at once when called on
     * the server thread outside another task.
     */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void tick() {
        ticks++;
        worlds.values().forEach(class_3218::tick);
        // Only the end-of-tick event fires; under Fabric, START_SERVER_TICK also fires before the
        // worlds tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runTasks();
    }
}
