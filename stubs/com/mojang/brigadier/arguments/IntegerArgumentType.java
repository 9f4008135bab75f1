// Stand-in for Mojang Brigadier (unavailable here): IntegerArgumentType, a bounded int argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min, max;

    private IntegerArgumentType(int min, int max) { this.min = min; this.max = max; }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Integer.class); }

    public Integer parse(StringReader reader) throws CommandSyntaxException {
        // Bad input leaves the cursor past the token; Brigadier resets it to the token start.
        return (int) LongArgumentType.read(reader, "Integer", min, max);
    }
}
