// Stand-in for Minecraft's IntProperty (class_2758): a block state property taking the integers from min to max.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public final class class_2758 extends class_2769<Integer> {
    private final List<Integer> values;

    /**
     * Minecraft throws IllegalArgumentException for a min below 0 or a max not above min; this
     * stub checks neither.
     */
    private class_2758(String name, int min, int max) {
        super(name);
        values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    public static class_2758 method_11867(String name, int min, int max) { return new class_2758(name, min, max); }

    @Override
    public List<Integer> method_11898() { return values; }

    @Override
    public Optional<Integer> method_11900(String value) {
        try {
            return Optional.of(Integer.valueOf(value)).filter(values::contains);
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    @Override
    public String method_11901(Integer value) { return value.toString(); }
}
