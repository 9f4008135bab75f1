// Stand-in for Minecraft's EntityType (class_1299): makes entities of a type, and entities back from their NBT.
package net.minecraft;

import java.util.Optional;
import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    /**
     * Only these three types are declared in this stub, where Minecraft's EntityType declares
     * every vanilla type.
     */
    public static final class_1299<class_1642> field_6051 = register("zombie", class_1642::new);
    public static final class_1299<class_1541> field_6063 = register("tnt", class_1541::new);
    public static final class_1299<class_3222> field_6097 = register("player", null);

    private final BiFunction<class_1299<T>, class_1937, T> factory;

    private class_1299(BiFunction<class_1299<T>, class_1937, T> factory) { this.factory = factory; }

    private static <T extends class_1297> class_1299<T> register(String id, BiFunction<class_1299<T>, class_1937, T> factory) {
        return class_7923.field_41177.register("minecraft:" + id, new class_1299<>(factory));
    }

    public T method_5883(class_1937 world) { return factory == null ? null : factory.apply(this, world); }

    public static Optional<class_1297> method_5892(class_2487 nbt, class_1937 world) {
        class_2960 id = new class_2960(nbt.method_10558("id"));
        if (!class_7923.field_41177.method_10250(id)) return Optional.empty();
        class_1297 entity = class_7923.field_41177.method_10223(id).method_5883(world);
        if (entity != null) entity.method_5651(nbt);
        return Optional.ofNullable(entity);
    }
}
