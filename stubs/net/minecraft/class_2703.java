// Stand-in for Minecraft's PlayerListS2CPacket (class_2703): read from the wire as the game orders it: a bitset of
// actions, then for each entry its profile id and one field group per action (only ADD_PLAYER and UPDATE_LISTED here).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_2703 implements class_2596 {
    private static final int ADD_PLAYER = 1, UPDATE_LISTED = 8;

    record Entry(UUID profileId, String name, List<String> properties, boolean listed) {}

    private final int actions;
    private final List<Entry> entries = new ArrayList<>();

    private class_2703(class_2540 buf) {
        actions = buf.readUnsignedByte();
        if ((actions & ~(ADD_PLAYER | UPDATE_LISTED)) != 0)
            throw new UnsupportedOperationException("Player list actions " + actions + " not supported by the stand-in");
        for (int n = buf.method_10816(); n > 0; n--) {
            UUID id = buf.method_10790();
            String name = null;
            List<String> properties = new ArrayList<>();
            if ((actions & ADD_PLAYER) != 0) {
                name = buf.method_19772();
                for (int p = buf.method_10816(); p > 0; p--) {
                    properties.add(buf.method_19772());
                    buf.method_19772();
                    if (buf.readBoolean()) buf.method_19772();
                }
            }
            boolean listed = (actions & UPDATE_LISTED) != 0 && buf.readBoolean();
            entries.add(new Entry(id, name, properties, listed));
        }
    }

    @Override
    public String toString() { return "class_2703[actions=" + actions + ", entries=" + entries + "]"; }
}
