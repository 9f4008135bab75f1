// Stand-in for Minecraft's MutableText (class_5250): a literal with its style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal) { this.literal = literal; }

    public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }
    public class_5250 method_10862(class_2583 style) { this.style = style; return this; }
    public class_5250 method_27692(class_124 color) { return method_10862(style.method_10977(color)); }

    /** The text as the stand-in's console shows it: a clickable part is followed by its command in braces. */
    static String console(class_2561 text) {
        if (!(text instanceof class_5250 t)) return text.getString();
        StringBuilder sb = new StringBuilder(t.literal);
        if (t.style.clickEvent() != null) sb.append(" {").append(t.style.clickEvent().value()).append('}');
        t.siblings.forEach(s -> sb.append(console(s)));
        return sb.toString();
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal);
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }
}
