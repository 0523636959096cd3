/* Stand-in for Minecraft's class_2540 (PacketByteBuf): a view over a netty buffer (shares its bytes) with the game's var-int, string, UUID, id and enum encodings. */
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class class_2540 extends DuplicatedByteBuf {
    /**
     * Reads and writes through this view move its own reader and writer indices, which start as
     * copies of the parent's, while the bytes stay shared; the game's buffer passes each call on
     * to the parent, so the parent's indices move there but not here.
     */
    public class_2540(ByteBuf parent) {
        super(parent);
    }

    public class_2540 method_10804(int value) {
        while ((value & -128) != 0) {
            this.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        this.writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = this.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    public class_2540 method_10788(String value, int maxLength) {
        // Length errors here and in method_10800 throw IllegalStateException; the game throws
        // netty's EncoderException and DecoderException, so code that catches those types will not
        // catch these.
        if (value.length() > maxLength) throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        this.method_10804(bytes.length);
        this.writeBytes(bytes);
        return this;
    }

    public class_2540 method_10814(String value) {
        return this.method_10788(value, 32767);
    }

    public String method_10800(int maxLength) {
        int bytes = this.method_10816();
        if (bytes > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        if (bytes < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String value = this.toString(this.readerIndex(), bytes, StandardCharsets.UTF_8);
        this.readerIndex(this.readerIndex() + bytes);
        if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }

    public String method_19772() {
        return this.method_10800(32767);
    }

    public class_2540 method_10797(UUID uuid) {
        this.writeLong(uuid.getMostSignificantBits());
        this.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(this.readLong(), this.readLong());
    }

    public class_2540 method_10812(class_2960 id) {
        return this.method_10814(id.toString());
    }

    public class_2960 method_10810() {
        return class_2960.method_60654(this.method_10800(32767));
    }

    public class_2540 method_10817(Enum<?> value) {
        return this.method_10804(value.ordinal());
    }

    public <T extends Enum<T>> T method_10818(Class<T> type) {
        return type.getEnumConstants()[this.method_10816()];
    }

    public class_2540 method_52964(boolean value) {
        this.writeBoolean(value);
        return this;
    }

    public class_2540 method_52997(int value) {
        this.writeByte(value);
        return this;
    }

    public class_2540 method_53002(int value) {
        this.writeInt(value);
        return this;
    }

    public class_2540 method_52974(long value) {
        this.writeLong(value);
        return this;
    }

    public class_2540 method_52941(float value) {
        this.writeFloat(value);
        return this;
    }

    public class_2540 method_52940(double value) {
        this.writeDouble(value);
        return this;
    }
}
