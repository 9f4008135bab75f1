// Stand-in for Minecraft's NbtCompound (class_2487): named NBT values, written and read by NbtIo (class_2507).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /**
     * Keeps insertion order, where Minecraft's compound uses a hash map, so key order in iteration
     * and SNBT can differ.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    public byte method_10711() { return 10; }

    public Set<String> method_10541() { return values.keySet(); }
    public boolean method_10545(String key) { return values.containsKey(key); }

    /**
     * Returns the value just stored and accepts null. Minecraft returns the value it replaced, or
     * null if none, and rejects null.
     */
    public class_2520 method_10566(String key, class_2520 value) { values.put(key, value); return value; }
    public void method_10582(String key, String value) { values.put(key, value); }
    public void method_10567(String key, byte value) { values.put(key, value); }
    public void method_10556(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public void method_10569(String key, int value) { values.put(key, value); }
    public void method_10548(String key, float value) { values.put(key, value); }
    public void method_10539(String key, int[] value) { values.put(key, value); }

    public void method_25927(String key, UUID uuid) {
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        method_10539(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public UUID method_25926(String key) {
        int[] a = method_10561(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean method_25928(String key) { return method_10561(key).length == 4; }

    public String method_10558(String key) { return values.get(key) instanceof String s ? s : ""; }
    public byte method_10571(String key) { return values.get(key) instanceof Number n ? n.byteValue() : 0; }
    public boolean method_10577(String key) { return method_10571(key) != 0; }
    public int method_10550(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public float method_10583(String key) { return values.get(key) instanceof Number n ? n.floatValue() : 0f; }
    public int[] method_10561(String key) { return values.get(key) instanceof int[] a ? a : new int[0]; }
    public class_2487 method_10562(String key) { return values.get(key) instanceof class_2487 c ? c : new class_2487(); }

    public class_2499 method_10554(String key, int type) {
        return values.get(key) instanceof class_2499 l && (l.isEmpty() || l.method_10601() == type) ? l : new class_2499();
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_2487 c && class_2507.snbt(this).equals(class_2507.snbt(c)); }

    @Override
    public int hashCode() { return class_2507.snbt(this).hashCode(); }

    @Override
    public String toString() { return class_2507.snbt(this); }
}
