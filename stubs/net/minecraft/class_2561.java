// Stand-in for Minecraft's Text (class_2561): chat text, read as a plain string on the console.
package net.minecraft;

public interface class_2561 {
    String getString();

    static class_5250 method_43470(String text) { return new class_5250(text); }
}
