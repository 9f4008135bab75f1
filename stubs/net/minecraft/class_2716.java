// Stand-in for Minecraft's EntitiesDestroyS2CPacket (class_2716).
package net.minecraft;

import java.util.Arrays;

public record class_2716(int... entityIds) implements class_2596 {
    @Override
    public String toString() { return "class_2716[entityIds=" + Arrays.toString(entityIds) + "]"; }
}
