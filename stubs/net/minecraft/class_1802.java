// Stand-in for Minecraft's Items (class_1802): the items the mod equips.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8283 = register("chainmail_helmet");
    public static final class_1792 field_8873 = register("chainmail_chestplate");
    public static final class_1792 field_8218 = register("chainmail_leggings");
    public static final class_1792 field_8313 = register("chainmail_boots");
    public static final class_1792 field_8371 = register("iron_sword");

    private static class_1792 register(String id) {
        return class_7923.field_41178.register("minecraft:" + id, new class_1792());
    }
}
