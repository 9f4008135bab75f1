// Stand-in for Minecraft's RegistryEntryLookup (class_7871): finds a registry's entries by id.
package net.minecraft;

public interface class_7871<T> {
    T entry(class_2960 id);
}
