// Stand-in for Mojang Brigadier (unavailable here): CommandDispatcher, parses and runs registered command trees.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", s -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return (LiteralCommandNode<S>) root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        // Unlike Brigadier, this stub parses and runs in one pass, with no separate parse step and
        // no redirects.
        return walk(root, new StringReader(input), source, args).run(new CommandContext<>(source, args));
    }

    // Matches the rest of the input below node, backtracking; reports the error that got furthest.
    private Command<S> walk(CommandNode<S> node, StringReader r, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (node != root) {
            if (!r.canRead()) {
                if (node.getCommand() == null) throw unknown(r);
                return node.getCommand();
            }
            // Skips one character without checking that it is a space, where Brigadier reports a
            // missing argument separator.
            r.skip(); // the space ending the previous token
        }
        int start = r.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            r.setCursor(start);
            Map<String, Object> saved = new HashMap<>(args);
            try {
                if (child.parse(r, args)) return walk(child, r, source, args);
            } catch (CommandSyntaxException e) {
                args.clear();
                args.putAll(saved);
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        r.setCursor(start);
        throw best != null ? best : unknown(r);
    }

    private static CommandSyntaxException unknown(StringReader r) {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error", r.getString(), r.getCursor());
    }
}
