// Stand-in for Mojang DataFixerUpper (unavailable here): Pair, an immutable two-value tuple.
package com.mojang.datafixers.util;

public record Pair<F, S>(F first, S second) {
    public static <F, S> Pair<F, S> of(F first, S second) { return new Pair<>(first, second); }

    public F getFirst() { return first; }
    public S getSecond() { return second; }
}
