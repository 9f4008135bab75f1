// Stand-in for Minecraft's WorldSavePath (class_5218): folders inside the save.
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    public static final class_5218 field_24182 = new class_5218("playerdata");
    private final String relativePath;

    public class_5218(String relativePath) { this.relativePath = relativePath; }

    public String method_27423() { return relativePath; }
}
