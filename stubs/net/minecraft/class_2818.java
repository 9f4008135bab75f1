// Stand-in for Minecraft's WorldChunk (class_2818): a chunk of flat generated terrain (bedrock, stone, dirt, grass at y 63)
// and the blocks set in it since, kept as changes over that terrain.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2818 {
    private final class_1923 pos;
    private final Map<Integer, class_2680> changes = new HashMap<>();

    class_2818(class_1923 pos) { this.pos = pos; }

    public class_1923 method_12004() { return pos; }

    public class_2680 method_8320(class_2338 p) {
        class_2680 state = changes.get(index(p));
        return state != null ? state : generated(p.method_10264());
    }

    boolean set(class_2338 p, class_2680 state) {
        if (method_8320(p) == state) return false;
        if (state == generated(p.method_10264())) changes.remove(index(p));
        else changes.put(index(p), state);
        return true;
    }

    /**
     * Any y below -64 also gives stone here, while Minecraft's WorldChunk gives air for a y
     * outside the world's height.
     */
    static class_2680 generated(int y) {
        class_2248 block = y == -64 ? class_2246.field_9987 : y < 60 ? class_2246.field_10340
                : y < 63 ? class_2246.field_10566 : y == 63 ? class_2246.field_10219 : class_2246.field_10124;
        return block.method_9564();
    }

    private static int index(class_2338 p) {
        return (p.method_10264() + 64) << 8 | (p.method_10260() & 15) << 4 | p.method_10263() & 15;
    }

    boolean isGenerated() { return changes.isEmpty(); }

    class_2487 save() {
        class_2499 list = new class_2499();
        changes.forEach((i, state) -> {
            class_2487 c = class_2512.method_10686(state);
            c.method_10569("I", i);
            list.add(c);
        });
        class_2487 nbt = new class_2487();
        nbt.method_10566("Blocks", list);
        return nbt;
    }

    void load(class_2487 nbt) {
        for (Object o : nbt.method_10554("Blocks", class_2520.field_33260)) {
            class_2487 c = (class_2487) o;
            changes.put(c.method_10550("I"), class_2512.method_10681(class_7923.field_41175.method_46771(), c));
        }
    }
}
