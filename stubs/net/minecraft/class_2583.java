// Stand-in for Minecraft's Style (class_2583): color, underline, click and hover events of a text.
package net.minecraft;

public record class_2583(class_124 color, Boolean underlined, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    public class_2583 method_10977(class_124 c) { return new class_2583(c, underlined, clickEvent, hoverEvent); }
    public class_2583 method_30938(Boolean u) { return new class_2583(color, u, clickEvent, hoverEvent); }
    public class_2583 method_10958(class_2558 c) { return new class_2583(color, underlined, c, hoverEvent); }
    public class_2583 method_10949(class_2568 h) { return new class_2583(color, underlined, clickEvent, h); }
}
