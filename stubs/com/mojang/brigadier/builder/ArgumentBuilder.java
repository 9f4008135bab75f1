// Stand-in for Mojang Brigadier (unavailable here): ArgumentBuilder, fluent builder of command tree nodes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    protected Predicate<S> requirement = s -> true;
    protected Command<S> command;

    /**
     * Stores the builder; Brigadier builds the child node here at once, this stub only in build().
     */
    public T then(ArgumentBuilder<S, ?> argument) { children.add(argument); return (T) this; }
    public T requires(Predicate<S> requirement) { this.requirement = requirement; return (T) this; }
    public T executes(Command<S> command) { this.command = command; return (T) this; }

    public abstract CommandNode<S> build();

    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (ArgumentBuilder<S, ?> child : children) node.addChild(child.build());
        return node;
    }
}
