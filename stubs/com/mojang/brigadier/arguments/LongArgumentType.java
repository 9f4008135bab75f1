// Stand-in for Mojang Brigadier (unavailable here): LongArgumentType, a long argument with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private final long min;

    private LongArgumentType(long min) { this.min = min; }

    public static LongArgumentType longArg(long min) { return new LongArgumentType(min); }
    public static long getLong(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Long.class); }

    public Long parse(StringReader reader) throws CommandSyntaxException { return read(reader, "Long", min, Long.MAX_VALUE); }

    // Reads one token as an Integer or Long (kind) within [min, max]; errors point at the token start.
    static long read(StringReader r, String kind, long min, long max) throws CommandSyntaxException {
        int start = r.getCursor();
        String token = r.readToken(), error;
        try {
            long value = kind.equals("Integer") ? Integer.parseInt(token) : Long.parseLong(token);
            if (value >= min && value <= max) return value;
            error = kind + " must not be " + (value < min ? "less than " + min : "more than " + max) + ", found " + value;
        } catch (NumberFormatException e) {
            error = "Invalid " + kind.toLowerCase() + " '" + token + "'";
        }
        throw new CommandSyntaxException(error, r.getString(), start);
    }
}
