// Stand-in for Mojang Brigadier (unavailable here): ArgumentCommandNode, parses a typed argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Predicate<S> requirement, Command<S> command) {
        super(name, requirement, command);
        this.type = type;
    }

    /**
     * Always returns true; Brigadier's parse returns nothing and also records the argument's text
     * range.
     */
    public boolean parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        args.put(getName(), type.parse(reader));
        return true;
    }
}
