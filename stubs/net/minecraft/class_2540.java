// Stand-in for Minecraft's PacketByteBuf (class_2540): a Netty buffer with the game's VarInt, UUID and string encodings.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class class_2540 extends DuplicatedByteBuf {
    public class_2540(ByteBuf parent) { super(parent); }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() { return new UUID(readLong(), readLong()); }

    /**
     * No length check here: Minecraft throws an EncoderException for a string longer than its
     * maximum string length, while this stub writes any string.
     */
    public class_2540 method_10814(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        byte[] bytes = new byte[method_10816()];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
