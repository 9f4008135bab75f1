// Stand-in for Minecraft's World (class_1937): its key, its server, and blocks from y -64 to 320.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = key("overworld");
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    public static final class_5321<class_1937> field_25181 = key("the_end");

    private final MinecraftServer server;
    private final class_5321<class_1937> key;

    protected class_1937(MinecraftServer server, class_5321<class_1937> key) { this.server = server; this.key = key; }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_7924.field_41223, new class_2960("minecraft", path));
    }

    public class_5321<class_1937> method_27983() { return key; }
    public MinecraftServer method_8503() { return server; }
    /**
     * Fixed for every world here, while Minecraft takes these bounds from the dimension type, 0 to
     * 256 in the nether.
     */
    public int method_31607() { return -64; }
    public int method_31600() { return 320; }
    public class_2338 method_43126() { return new class_2338(0, 64, 0); }

    public abstract class_2680 method_8320(class_2338 pos);

    public abstract boolean method_8652(class_2338 pos, class_2680 state, int flags);

    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }
}
