// Stand-in for Minecraft's NbtIo (class_2507): NBT's binary form (type tags, big-endian), gzip-compressed.
package net.minecraft;

import java.io.*;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {}

    public static void method_10634(class_2487 nbt, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            data.writeByte(10);
            data.writeUTF("");
            write(nbt, data);
        }
    }

    public static class_2487 method_10629(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            if (data.readByte() != 10) throw new IOException("Root tag must be a compound");
            data.readUTF();
            return (class_2487) read(10, data);
        }
    }

    static int typeOf(Object v) {
        if (v instanceof Byte) return 1;
        if (v instanceof Short) return 2;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof byte[]) return 7;
        if (v instanceof String) return 8;
        if (v instanceof class_2499) return 9;
        if (v instanceof class_2487) return 10;
        if (v instanceof int[]) return 11;
        if (v instanceof long[]) return 12;
        throw new IllegalArgumentException("Not an NBT value: " + v);
    }

    private static void write(Object v, DataOutput out) throws IOException {
        switch (typeOf(v)) {
            case 1 -> out.writeByte((Byte) v);
            case 2 -> out.writeShort((Short) v);
            case 3 -> out.writeInt((Integer) v);
            case 4 -> out.writeLong((Long) v);
            case 5 -> out.writeFloat((Float) v);
            case 6 -> out.writeDouble((Double) v);
            case 7 -> { out.writeInt(((byte[]) v).length); out.write((byte[]) v); }
            case 8 -> out.writeUTF((String) v);
            case 9 -> {
                class_2499 list = (class_2499) v;
                out.writeByte(list.method_10601());
                out.writeInt(list.size());
                for (Object e : list) write(e, out);
            }
            case 10 -> {
                for (Map.Entry<String, Object> e : ((class_2487) v).values.entrySet()) {
                    out.writeByte(typeOf(e.getValue()));
                    out.writeUTF(e.getKey());
                    write(e.getValue(), out);
                }
                out.writeByte(0);
            }
            case 11 -> { out.writeInt(((int[]) v).length); for (int i : (int[]) v) out.writeInt(i); }
            default -> { out.writeInt(((long[]) v).length); for (long l : (long[]) v) out.writeLong(l); }
        }
    }

    /**
     * Nesting depth is unlimited here, whereas Minecraft's NbtIo rejects reads that nest deeper
     * than 512 levels.
     */
    private static Object read(int type, DataInput in) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: { byte[] b = new byte[in.readInt()]; in.readFully(b); return b; }
            case 8: return in.readUTF();
            case 9: {
                class_2499 list = new class_2499();
                int elemType = in.readByte(), n = in.readInt();
                for (int i = 0; i < n; i++) list.add(read(elemType, in));
                return list;
            }
            case 10: {
                class_2487 c = new class_2487();
                for (int t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.values.put(key, read(t, in));
                }
                return c;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return a; }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return a; }
            default: throw new IOException("Unknown NBT type " + type);
        }
    }

    static String snbt(Object v) {
        // Keys are written bare even when they hold spaces or quotes, which Minecraft's SNBT
        // writer would quote.
        if (v instanceof class_2487 c)
            return c.values.entrySet().stream().map(e -> e.getKey() + ":" + snbt(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        if (v instanceof class_2499 l) return l.stream().map(class_2507::snbt).collect(Collectors.joining(",", "[", "]"));
        // Only double quotes are escaped, whereas Minecraft's SNBT writer also escapes
        // backslashes.
        if (v instanceof String s) return '"' + s.replace("\"", "\\\"") + '"';
        // Elements get no B suffix here; Minecraft writes byte arrays as [B;1B,2B].
        if (v instanceof byte[] b) return "[B;" + Arrays.toString(b).replaceAll("[\\[\\] ]", "") + "]";
        if (v instanceof int[] a) return "[I;" + Arrays.toString(a).replaceAll("[\\[\\] ]", "") + "]";
        // Minecraft likewise suffixes each element, as [L;1L,2L]; this stub does not.
        if (v instanceof long[] a) return "[L;" + Arrays.toString(a).replaceAll("[\\[\\] ]", "") + "]";
        String suffix = v instanceof Byte ? "b" : v instanceof Short ? "s" : v instanceof Long ? "L"
                : v instanceof Float ? "f" : v instanceof Double ? "d" : "";
        return v + suffix;
    }
}
