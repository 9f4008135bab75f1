// Stand-in for Minecraft's NbtElement (class_2520): a compound or a list (other values are held as Java values).
package net.minecraft;

public interface class_2520 {
    byte field_33260 = 10;

    byte method_10711();
}
