// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a connected player, its game mode, spawn point and messages.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 extends class_1657 {
    public final class_3225 field_13974 = new class_3225();
    public final class_3244 field_13987 = new class_3244(this);
    private class_5321<class_1937> spawnDimension = class_1937.field_25179;
    private class_2338 spawnPos;
    private float spawnAngle;
    private boolean spawnForced;

    public class_3222(class_3218 world, GameProfile profile) { super(world, profile); }

    public class_3218 method_51469() { return (class_3218) method_37908(); }
    public class_2338 method_26280() { return spawnPos; }
    public class_5321<class_1937> method_26281() { return spawnDimension; }
    public float method_30631() { return spawnAngle; }
    public boolean method_26282() { return spawnForced; }

    /**
     * This stub ignores sendMessage and, for a null pos, keeps the given angle and forced flag;
     * Minecraft sends a set-spawn message on a change and resets both on null.
     */
    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) {
        spawnDimension = pos == null ? class_1937.field_25179 : dimension;
        spawnPos = pos;
        spawnAngle = angle;
        spawnForced = forced;
    }

    public boolean method_7336(class_1934 mode) {
        if (field_13974.gameMode == mode) return false;
        field_13974.gameMode = mode;
        System.out.println(method_5477().getString() + " is now in " + mode.method_8381() + " mode");
        return true;
    }

    public void method_43496(class_2561 message) { System.out.println(class_5250.console(message)); }

    public class_2168 method_5671() { return new class_2168(this, 4); }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("playerGameType", field_13974.gameMode.method_8379());
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        field_13974.gameMode = class_1934.method_8384(nbt.method_10550("playerGameType"));
    }
}
