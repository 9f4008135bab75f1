// Stand-in for Minecraft's DefaultedRegistry (class_7922): ids to entries and back, the default for an unknown id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_7922<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final class_2960 defaultId;

    class_7922(String defaultId) { this.defaultId = new class_2960(defaultId); }

    <V extends T> V register(String id, V value) {
        byId.put(new class_2960(id), value);
        ids.put(value, new class_2960(id));
        return value;
    }

    public class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }

    public T method_10223(class_2960 id) { return byId.getOrDefault(id, byId.get(defaultId)); }

    /** The registry as a lookup of its entries (the game's returns its RegistryWrapper.Impl). */
    public class_7871<T> method_46771() { return this::method_10223; }

    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
}
