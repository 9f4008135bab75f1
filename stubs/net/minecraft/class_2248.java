// Stand-in for Minecraft's Block (class_2248): a block, its properties and one state for each set of their values.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 {
    public static final int field_31028 = 2;
    public static final int field_31031 = 16;
    public static final int field_31036 = 3;

    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
    private final class_2680 defaultState;

    public class_2248(class_2769<?>... properties) {
        Map<class_2769<?>, Comparable<?>> entries = new LinkedHashMap<>();
        for (class_2769<?> property : properties) entries.put(property, property.method_11898().iterator().next());
        defaultState = state(entries);
    }

    public class_2680 method_9564() { return defaultState; }

    class_2680 state(Map<class_2769<?>, Comparable<?>> entries) {
        return states.computeIfAbsent(entries, e -> new class_2680(this, Collections.unmodifiableMap(new LinkedHashMap<>(e))));
    }

    @Override
    public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
