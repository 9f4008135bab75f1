// Stand-in for Mojang Brigadier (unavailable here): LiteralCommandNode, matches one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String name, Predicate<S> requirement, Command<S> command) { super(name, requirement, command); }

    public boolean parse(StringReader reader, Map<String, Object> args) { return reader.readToken().equals(getName()); }
}
