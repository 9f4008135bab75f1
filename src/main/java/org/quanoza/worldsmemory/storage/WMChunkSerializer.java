/*
 * Turns the blocks of a chunk into a flat array, packs that array into a palette plus run lengths,
 * and converts the NBT to and from bytes. Index i maps to x = i & 15, z = (i >> 4) & 15 and y =
 * bottom + (i >> 8), so each 256-entry slice is one horizontal layer. read and write move that
 * array to and from the world, and encode and decode move it to and from NBT. toNbt chains read
 * and encode, while decode followed by write puts a stored snapshot back.
 */
package org.quanoza.worldsmemory.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

/**
 * Blocs d'un chunk ↔ NBT compact ↔ octets.
 *
 * Format : "Palette" (liste de {Name, Properties}) et "Runs" (paires longueur, index de palette)
 * parcourant le chunk dans l'ordre y, z, x depuis le bas du monde.
 */
public final class WMChunkSerializer {

    private WMChunkSerializer() {}

    /** États de tous les blocs du chunk, dans l'ordre y, z, x. */
    public static class_2680[] read(class_3218 world, class_1923 pos) {
        class_2818 chunk = world.method_14178().method_12121(pos.field_9181, pos.field_9180, class_2806.field_12803, true);
        // Example: with a bottom of -64 and a top of 320, height is 384 and the array has 384 ×
        // 256 = 98304 entries.
        int bottom = world.method_31607(), height = world.method_31600() - bottom;
        class_2680[] states = new class_2680[height * 256];
        for (int i = 0; i < states.length; i++)
            states[i] = chunk.method_8320(new class_2338(pos.method_8326() + (i & 15), bottom + (i >> 8), pos.method_8328() + (i >> 4 & 15)));
        return states;
    }

    /**
     * Écrit les états dans le monde au chunk (cx, cz) ; les null sont laissés tels quels.
     * silent : sans mise à jour des voisins.
     * @return nombre de blocs changés
     */
    public static int write(class_3218 world, int cx, int cz, class_2680[] states, boolean silent) {
        int bottom = world.method_31607(), changed = 0;
        for (int i = 0; i < states.length; i++) {
            if (states[i] == null) continue;
            class_2338 p = new class_2338((cx << 4) + (i & 15), bottom + (i >> 8), (cz << 4) + (i >> 4 & 15));
            // States are compared by reference, and a block only counts as changed when the world
            // reports that setting it succeeded.
            if (world.method_8320(p) != states[i] && world.method_8652(p, states[i], silent ? class_2248.field_31031 | class_2248.field_31028 : class_2248.field_31036)) changed++;
        }
        return changed;
    }

    public static class_2487 encode(class_2680[] states) {
        Map<class_2680, Integer> palette = new LinkedHashMap<>();
        List<Integer> runs = new ArrayList<>();
        // Each pass consumes one run of identical states (compared by reference) and appends its
        // length and then its palette index. Example: [stone, stone, air, stone] gives runs [2, 0,
        // 1, 1, 1, 0] with palette [stone, air].
        for (int i = 0; i < states.length; ) {
            int start = i;
            while (i < states.length && states[i] == states[start]) i++;
            runs.add(i - start);
            // palette.size() is read before insertion, so new states get indices 0, 1, 2 in order
            // of first appearance.
            runs.add(palette.computeIfAbsent(states[start], s -> palette.size()));
        }
        class_2499 names = new class_2499();
        // LinkedHashMap iteration follows insertion order, so the position of each name in the
        // list equals the index stored in Runs.
        for (class_2680 state : palette.keySet()) names.add(class_2512.method_10686(state));
        class_2487 nbt = new class_2487();
        nbt.method_10566("Palette", names);
        nbt.method_10539("Runs", runs.stream().mapToInt(Integer::intValue).toArray());
        return nbt;
    }

    public static class_2680[] decode(class_2487 nbt) {
        class_2499 names = nbt.method_10554("Palette", class_2520.field_33260);
        class_2680[] palette = new class_2680[names.size()];
        for (int i = 0; i < palette.length; i++)
            palette[i] = class_2512.method_10681(class_7923.field_41175.method_46771(), names.method_10602(i));
        int[] runs = nbt.method_10561("Runs");
        int total = 0;
        // Run lengths sit at even positions; in the example above they sum to 2 + 1 + 1 = 4
        // states.
        for (int i = 0; i < runs.length; i += 2) total += runs[i];
        class_2680[] states = new class_2680[total];
        for (int i = 0, at = 0; i < runs.length; i += 2)
            for (int n = 0; n < runs[i]; n++) states[at++] = palette[runs[i + 1]];
        return states;
    }

    public static class_2487 toNbt(class_3218 world, class_1923 pos) { return encode(read(world, pos)); }

    public static byte[] toBytes(class_2487 nbt) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        class_2507.method_10634(nbt, out);
        return out.toByteArray();
    }

    public static class_2487 fromBytes(byte[] bytes) throws IOException {
        return class_2507.method_10629(new ByteArrayInputStream(bytes));
    }
}
