// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): prints a line for each packet sent to the player.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) { field_14140 = player; }

    public void method_14364(class_2596 packet) {
        System.out.println("[packet -> " + field_14140.method_5477().getString() + "] " + packet);
    }
}
