// Stand-in for Minecraft's Item (class_1792).
package net.minecraft;

public class class_1792 implements class_1935 {
    public class_1792 method_8389() { return this; }

    @Override
    public String toString() { return class_7923.field_41178.method_10221(this).method_12832(); }
}
