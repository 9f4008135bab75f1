// Stand-in for Minecraft's RegistryKeys (class_7924): the keys of the registries.
package net.minecraft;

public final class class_7924 {
    private static final class_2960 ROOT = new class_2960("minecraft", "root");
    public static final class_5321<Object> field_41223 = new class_5321<>(ROOT, new class_2960("dimension"));
}
