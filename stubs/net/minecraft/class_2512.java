// Stand-in for Minecraft's NbtHelper (class_2512): a block state to NBT ({Name, Properties}) and back.
package net.minecraft;

public final class class_2512 {
    private class_2512() {}

    public static class_2487 method_10686(class_2680 state) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        if (!state.method_11656().isEmpty()) {
            class_2487 properties = new class_2487();
            state.method_11656().forEach((property, value) -> properties.method_10582(property.method_11899(), name(property, value)));
            nbt.method_10566("Properties", properties);
        }
        return nbt;
    }

    public static class_2680 method_10681(class_7871<class_2248> blocks, class_2487 nbt) {
        class_2680 state = blocks.entry(new class_2960(nbt.method_10558("Name"))).method_9564();
        class_2487 properties = nbt.method_10562("Properties");
        for (class_2769<?> property : state.method_11656().keySet())
            if (properties.method_10545(property.method_11899()))
                state = with(state, property, properties.method_10558(property.method_11899()));
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        return property.method_11900(value).map(v -> state.method_11657(property, v)).orElse(state);
    }
}
