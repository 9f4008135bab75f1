// Stand-in for Minecraft's Registries (class_7923): the block, item and entity type registries.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>("minecraft:air");
    public static final class_7922<class_1792> field_41178 = new class_7922<>("minecraft:air");
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("minecraft:pig");

    static {
        for (Class<?> c : new Class<?>[]{class_2246.class, class_1802.class, class_1299.class}) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
