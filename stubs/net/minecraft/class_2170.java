// Stand-in for Minecraft's CommandManager (class_2170): the server's command dispatcher and its builders.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line ("/" optional); a syntax error is printed as the game shows it. */
    public int method_44252(class_2168 source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            System.out.println(e.getMessage());
            return 0;
        }
    }

    /** Where commands are registered: the stand-in is a dedicated server. */
    public enum class_5364 { DEDICATED }
}
