// Stand-in for Minecraft's TntEntity (class_1541): a primed TNT and its fuse (the stand-in does not explode it).
package net.minecraft;

public class class_1541 extends class_1297 {
    private int fuse = 80;

    public class_1541(class_1299<? extends class_1541> type, class_1937 world) { super(type, world); }

    public int method_6969() { return fuse; }

    @Override
    protected void method_5652(class_2487 nbt) { nbt.method_10569("Fuse", fuse); }

    @Override
    protected void method_5749(class_2487 nbt) { fuse = nbt.method_10550("Fuse"); }
}
