// Stand-in for Minecraft's Property (class_2769): a named block state property and the values it takes.
package net.minecraft;

import java.util.Collection;
import java.util.Optional;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;

    protected class_2769(String name) { this.name = name; }

    public String method_11899() { return name; }

    @Override
    public String toString() { return name; }

    public abstract Collection<T> method_11898();

    public abstract Optional<T> method_11900(String value);

    public abstract String method_11901(T value);
}
