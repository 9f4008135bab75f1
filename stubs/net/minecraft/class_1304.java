// Stand-in for Minecraft's EquipmentSlot (class_1304): hand slots then armor slots feet to head.
package net.minecraft;

public enum class_1304 {
    field_6173(true, 0), field_6171(true, 1), field_6166(false, 0), field_6172(false, 1), field_6174(false, 2), field_6169(false, 3);

    final boolean hand;
    final int index;

    class_1304(boolean hand, int index) { this.hand = hand; this.index = index; }
}
