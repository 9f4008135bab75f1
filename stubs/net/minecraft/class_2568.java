// Stand-in for Minecraft's HoverEvent (class_2568).
package net.minecraft;

public final class class_2568 {
    private final class_5247<?> action;
    private final Object contents;

    public <T> class_2568(class_5247<T> action, T contents) {
        this.action = action;
        this.contents = contents;
    }

    public static final class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>();
    }
}
