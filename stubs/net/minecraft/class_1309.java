// Stand-in for Minecraft's LivingEntity (class_1309): health and equipment, as Health, ArmorItems (feet to head) and HandItems.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health = method_6063();

    public class_1309(class_1299<?> type, class_1937 world) { super(type, world); }

    /**
     * Fixed at 20 for every entity; Minecraft reads the max-health attribute.
     */
    public float method_6063() { return 20f; }
    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.max(0f, Math.min(health, method_6063())); }
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("Health", health);
        class_2499 armor = new class_2499(), hands = new class_2499();
        for (class_1304 slot : class_1304.values())
            (slot.hand ? hands : armor).add(method_6118(slot).method_7960() ? new class_2487() : method_6118(slot).method_7953(new class_2487()));
        nbt.method_10566("ArmorItems", armor);
        nbt.method_10566("HandItems", hands);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Health")) method_6033(nbt.method_10583("Health"));
        for (class_1304 slot : class_1304.values())
            equipment.put(slot, class_1799.method_7915(nbt.method_10554(slot.hand ? "HandItems" : "ArmorItems", class_2520.field_33260).method_10602(slot.index)));
    }
}
