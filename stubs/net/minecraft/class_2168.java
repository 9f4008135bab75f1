// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, where, and where feedback goes (the console).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final class_1297 entity;
    private final int level;

    public class_2168(class_1297 entity, int level) { this.entity = entity; this.level = level; }

    public boolean method_9259(int level) { return this.level >= level; }
    public MinecraftServer method_9211() { return entity.method_5682(); }
    public class_243 method_9222() { return entity.method_19538(); }
    public class_3218 method_9225() { return (class_3218) entity.method_37908(); }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) return player;
        throw new CommandSyntaxException("A player is required to run this command here", "", 0);
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // Prints to standard output and ignores broadcastToOps. Minecraft sends feedback to the
        // source and may relay it to ops.
        System.out.println(class_5250.console(feedback.get()));
    }
}
