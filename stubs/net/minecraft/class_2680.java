// Stand-in for Minecraft's BlockState (class_2680): a block with a value for each of its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> entries;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
        this.block = block;
        this.entries = entries;
    }

    public class_2248 method_26204() { return block; }

    public Map<class_2769<?>, Comparable<?>> method_11656() { return entries; }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!entries.containsKey(property) || !property.method_11898().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property.method_11899() + " to " + value + " on " + block);
        Map<class_2769<?>, Comparable<?>> with = new LinkedHashMap<>(entries);
        with.put(property, value);
        return block.state(with);
    }

    @Override
    public String toString() { return block + (entries.isEmpty() ? "" : entries.toString()); }
}
