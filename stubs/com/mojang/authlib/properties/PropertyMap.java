// Stand-in for Mojang Authlib (unavailable here): PropertyMap, properties grouped by key.
package com.mojang.authlib.properties;

import java.util.*;

public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    public Collection<Property> get(String key) { return Collections.unmodifiableList(map.getOrDefault(key, List.of())); }
    public boolean put(String key, Property value) { return map.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }
}
