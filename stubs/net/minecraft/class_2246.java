// Stand-in for Minecraft's Blocks (class_2246): the blocks of the stand-in's terrain and a few to place.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air");
    public static final class_2248 field_10340 = register("stone");
    public static final class_2248 field_10566 = register("dirt");
    public static final class_2248 field_10219 = register("grass_block");
    public static final class_2248 field_9987 = register("bedrock");
    public static final class_2248 field_10375 = register("tnt");
    public static final class_2248 field_10382 = register("water", class_2741.field_12538);
    public static final class_2248 field_10161 = register("oak_planks");
    public static final class_2248 field_10445 = register("cobblestone");
    public static final class_2248 field_10033 = register("glass");

    private static class_2248 register(String id, class_2769<?>... properties) {
        return class_7923.field_41175.register("minecraft:" + id, new class_2248(properties));
    }
}
