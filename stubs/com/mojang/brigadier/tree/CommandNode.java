// Stand-in for Mojang Brigadier (unavailable here): CommandNode, a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.*;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final String name;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> literals = new LinkedHashMap<>(), arguments = new LinkedHashMap<>();

    protected CommandNode(String name, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }

    // Literal children first, then arguments, each in insertion order.
    public List<CommandNode<S>> getChildren() {
        List<CommandNode<S>> all = new ArrayList<>(literals.values());
        all.addAll(arguments.values());
        return all;
    }

    // Adds node, or merges it into the same-named child of its kind; returns the node kept in the tree.
    public CommandNode<S> addChild(CommandNode<S> node) {
        CommandNode<S> old = (node instanceof LiteralCommandNode ? literals : arguments).putIfAbsent(node.name, node);
        if (old == null) return node;
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> child : node.getChildren()) old.addChild(child);
        return old;
    }

    // Reads this node's token: false if it does not match, exception if it matches but is invalid.
    public abstract boolean parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException;
}
