// Stand-in for Minecraft's MobEntity (class_1308): a mob, kept from despawning once persistent.
package net.minecraft;

public class class_1308 extends class_1309 {
    private boolean persistent;

    public class_1308(class_1299<?> type, class_1937 world) { super(type, world); }

    public void method_5971() { persistent = true; }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        persistent = nbt.method_10577("PersistenceRequired");
    }
}
