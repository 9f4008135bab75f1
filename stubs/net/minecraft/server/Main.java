// Stand-in for Minecraft's dedicated server start (net.minecraft.server.Main) with Fabric Loader: makes the save folder
// and the worlds (overworld, nether, end, one per dimension file of each registered built-in pack), runs the mods'
// entrypoints from their fabric.mod.json, joins one operator player and reads console lines.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final String HELP = "Console lines: /<command>, tick [n], tp <x> <y> <z>, break <x> <y> <z>, "
            + "place <x> <y> <z> <block id>, kill, die, leave, join, stop";

    public final MinecraftServer server;
    public final class_3222 player;
    private boolean connected;

    private Main(MinecraftServer server, class_3222 player) { this.server = server; this.player = player; }

    public static void main(String[] args) throws IOException {
        Main main = start(args, Path.of("world"));
        if (main == null) return;
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; )
            if (!main.handle(line.trim())) break;
        main.stop();
    }

    /** Starts the server on a save folder; with "datagen" runs only the data generators and returns null. */
    public static Main start(String[] args, Path saveDir) throws IOException {
        List<String> options = List.of(args);
        Event.clearAll();
        ResourceManagerHelper.BUILTIN_PACKS.clear();
        FabricLoader loader = FabricLoader.getInstance();
        if (options.contains("datagen")) {
            for (DataGeneratorEntrypoint entrypoint : loader.getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                FabricDataGenerator generator = new FabricDataGenerator();
                entrypoint.onInitializeDataGenerator(generator);
                LOGGER.info("Data generator {}: {} pack(s) created", entrypoint.getClass().getName(), generator.packs().size());
            }
            return null;
        }
        Files.createDirectories(saveDir);
        MinecraftServer server = new MinecraftServer(saveDir, options.contains("hardcore"));
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        // Fabric Loader never runs client entrypoints on a dedicated server; this stub runs them
        // whenever the client option is given.
        if (options.contains("client"))
            for (ClientModInitializer entrypoint : loader.getEntrypoints("client", ClientModInitializer.class)) {
                entrypoint.onInitializeClient();
                LOGGER.info("Client entrypoint {} run", entrypoint.getClass().getName());
            }
        List<class_3218> worlds = new ArrayList<>();
        for (class_5321<class_1937> key : List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181))
            worlds.add(server.addWorld(key));
        for (ResourceManagerHelper.BuiltinPack pack : ResourceManagerHelper.BUILTIN_PACKS)
            for (class_5321<class_1937> key : packDimensions(pack)) worlds.add(server.addWorld(key));
        // No ServerLifecycleEvents fire here, while Fabric's server fires SERVER_STARTING before
        // its worlds load and SERVER_STARTED after.
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new class_7157() {},
                class_2170.class_5364.DEDICATED);
        for (class_3218 world : worlds) {
            ServerWorldEvents.LOAD.invoker().onWorldLoad(server, world);
            LOGGER.info("Loaded world {}", world.method_27983().method_29177());
        }
        String name = "Operator";
        class_3222 player = new class_3222(server.method_30002(),
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        class_2338 spawn = server.method_30002().method_43126();
        player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0f, 0f);
        server.method_30002().method_8649(player);
        Main main = new Main(server, player);
        main.handle("join");
        return main;
    }

    private static List<class_5321<class_1937>> packDimensions(ResourceManagerHelper.BuiltinPack pack) throws IOException {
        List<class_5321<class_1937>> keys = new ArrayList<>();
        Path data = pack.container().findPath("resourcepacks/" + pack.id().method_12832() + "/data").orElse(null);
        if (data == null) return keys;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.sorted(Comparator.comparing(Path::toString)).toList()) {
                Path rel = data.relativize(file);
                if (rel.getNameCount() == 3 && rel.getName(1).toString().equals("dimension") && file.toString().endsWith(".json")) {
                    String path = rel.getName(2).toString();
                    keys.add(class_5321.method_29179(class_7924.field_41223,
                            new class_2960(rel.getName(0).toString(), path.substring(0, path.length() - 5))));
                }
            }
        }
        return keys;
    }

    /** Runs one console line; false once the server is to stop. */
    public boolean handle(String line) {
        String[] a = line.split(" +");
        try {
            if (line.startsWith("/")) {
                if (!connected) System.out.println("No player is connected");
                else server.method_3734().method_44252(player.method_5671(), line);
            } else switch (a[0]) {
                case "" -> { }
                case "stop" -> { return false; }
                case "tick" -> {
                    // Ticks run only when a console line asks for them, not twenty times a second
                    // as on Minecraft's server.
                    for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) server.tick();
                }
                case "tp" -> player.method_5808(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                        player.method_36454(), player.method_36455());
                case "break" -> {
                    class_2338 pos = pos(a);
                    class_3218 world = player.method_51469();
                    class_2680 state = world.method_8320(pos);
                    // Only AFTER fires here, with a null block entity; with Fabric API, BEFORE
                    // fires first and can cancel the break, which then fires CANCELED.
                    world.method_8501(pos, class_2246.field_10124.method_9564());
                    PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, null);
                }
                case "place" -> {
                    class_2960 id = new class_2960(a[4]);
                    if (!class_7923.field_41175.method_10250(id)) {
                        System.out.println("Unknown block " + id);
                    } else if (UseBlockCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808,
                            new class_3965(pos(a))) != class_1269.field_5814) {
                        player.method_51469().method_8501(pos(a), class_7923.field_41175.method_10223(id).method_9564());
                    }
                }
                case "kill" -> kill();
                case "die" -> {
                    // Only ALLOW_DEATH fires here; with Fabric API an allowed death is followed by
                    // AFTER_DEATH once the entity has died, which this stub never fires.
                    if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(player, new class_1282(null), Float.MAX_VALUE)) {
                        if (server.method_3754()) player.method_7336(class_1934.field_9219);
                        player.method_6033(player.method_6063());
                        System.out.println(name() + " died" + (server.method_3754() ? " (hardcore: now a spectator)" : ""));
                    }
                }
                case "leave" -> {
                    if (connected) {
                        connected = false;
                        // The player leaves only the player list; its entity stays in the world,
                        // while Minecraft removes the player from its world on disconnect.
                        server.method_3760().method_14571().remove(player);
                        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
                        System.out.println(name() + " left the game");
                    }
                }
                case "join" -> {
                    if (!connected) {
                        connected = true;
                        server.method_3760().method_14571().add(player);
                        // Fabric fires ServerPlayConnectionEvents.INIT before JOIN; this stub
                        // fires only JOIN.
                        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, player.field_13987::method_14364, server);
                        System.out.println(name() + " joined the game");
                    }
                }
                default -> System.out.println(HELP);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            System.out.println(HELP);
        }
        server.runTasks();
        return true;
    }

    private void kill() {
        class_1308 nearest = null;
        for (class_1297 e : player.method_51469().method_27909())
            if (e instanceof class_1308 mob && (nearest == null || distance(mob) < distance(nearest))) nearest = mob;
        if (nearest == null) {
            System.out.println("No mob to kill");
        } else if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(nearest, new class_1282(player), nearest.method_6032())) {
            nearest.method_31472();
            System.out.println(name() + " killed " + nearest.method_5477().getString());
        }
    }

    private double distance(class_1297 e) {
        double dx = e.method_23317() - player.method_23317(), dy = e.method_23318() - player.method_23318(), dz = e.method_23321() - player.method_23321();
        return dx * dx + dy * dy + dz * dz;
    }

    private String name() { return player.method_5477().getString(); }

    private static class_2338 pos(String[] a) {
        return new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    /** Disconnects the player, unloads the worlds and saves their chunks. */
    public void stop() {
        handle("leave");
        for (class_3218 world : server.method_3738()) {
            // No SERVER_STOPPING or SERVER_STOPPED events fire here, as they would on Fabric's
            // server.
            ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, world);
            world.save();
        }
        LOGGER.info("Server stopped");
    }
}
