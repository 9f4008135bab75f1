// Stand-in for Minecraft's NbtList (class_2499): NBT values of one type.
package net.minecraft;

import java.util.ArrayList;

public class class_2499 extends ArrayList<Object> implements class_2520 {
    public byte method_10711() { return 9; }

    public int method_10601() { return isEmpty() ? 0 : class_2507.typeOf(get(0)); }

    public class_2487 method_10602(int index) {
        // A negative index throws here, whereas Minecraft's NbtList returns an empty compound.
        return index < size() && get(index) instanceof class_2487 c ? c : new class_2487();
    }

    public double method_10611(int index) { return index < size() && get(index) instanceof Number n ? n.doubleValue() : 0d; }

    public float method_10604(int index) { return index < size() && get(index) instanceof Number n ? n.floatValue() : 0f; }

    @Override
    public String toString() { return class_2507.snbt(this); }
}
