// Stand-in for Minecraft's ItemStack (class_1799): an item and a count, with its NBT form {id, Count}.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    private final class_1792 item;
    private final int count;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) { this.item = item.method_8389(); this.count = count; }

    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public class_1799 method_7972() { return method_7960() ? field_8037 : new class_1799(item, count); }

    public class_2487 method_7953(class_2487 nbt) {
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        nbt.method_10567("Count", (byte) count);
        return nbt;
    }

    public static class_1799 method_7915(class_2487 nbt) {
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(new class_2960(nbt.method_10558("id"))), nbt.method_10571("Count"));
        return stack.method_7960() ? field_8037 : stack;
    }

    /**
     * Compares item and count only. Minecraft's areEqual also compares NBT and treats any two
     * empty stacks as equal.
     */
    public static boolean method_7973(class_1799 a, class_1799 b) { return a.item == b.item && a.count == b.count; }

    @Override
    public String toString() { return count + " " + item; }
}
