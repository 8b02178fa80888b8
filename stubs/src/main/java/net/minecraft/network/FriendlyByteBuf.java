// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf over a source buffer, plus the readX/writeX this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf extends SwappedByteBuf {
    /** Reads and writes go straight to source, sharing its indexes: SwappedByteBuf over a little-endian view swaps back to big-endian. */
    public FriendlyByteBuf(ByteBuf source) { super(source.order(ByteOrder.LITTLE_ENDIAN)); }

    public FriendlyByteBuf writeVarInt(int v) { writeVarInt(this, v); return this; }
    public int readVarInt() { return readVarInt(this); }

    public static void writeVarInt(ByteBuf buf, int v) {
        while ((v & ~0x7F) != 0) { buf.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        buf.writeByte(v);
    }

    public static int readVarInt(ByteBuf buf) {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = buf.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public static void writeVarLong(ByteBuf buf, long v) {
        while ((v & ~0x7FL) != 0) { buf.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte((int) v);
    }

    public static long readVarLong(ByteBuf buf) {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalArgumentException("VarLong too big");
            byte b = buf.readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /**
     * Writes strings of any length, while Minecraft's writeUtf throws EncoderException past 32767
     * characters.
     */
    public static void writeUtf(ByteBuf buf, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, b.length);
        buf.writeBytes(b);
    }

    /**
     * Has no 32767-character cap and fails with IllegalArgumentException, while Minecraft's
     * readUtf enforces a maximum and throws DecoderException.
     */
    public static String readUtf(ByteBuf buf) {
        int n = readVarInt(buf);
        if (n < 0 || n > buf.readableBytes()) throw new IllegalArgumentException("Bad string length " + n);
        byte[] b = new byte[n];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeUtf(String s) { writeUtf(this, s); return this; }
    public String readUtf() { return readUtf(this); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public FriendlyByteBuf writeEnum(Enum<?> e) { return writeVarInt(e.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
}
