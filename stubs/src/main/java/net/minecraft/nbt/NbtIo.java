// Stand-in for Minecraft's NbtIo: writes a tag to a buffer in a plain binary form and reads it back.
package net.minecraft.nbt;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Strings go as a varint length plus UTF-8 and list sizes as varints, unlike real NBT's 2-byte
 * length with modified UTF-8 and 4-byte size, and reads have no size or depth limit.
 */
public final class NbtIo {
    private NbtIo() {}

    public static void write(ByteBuf buf, Tag tag) { buf.writeByte(tag.getId()); payload(buf, tag); }

    public static Tag read(ByteBuf buf) { return payload(buf, buf.readByte()); }

    private static void payload(ByteBuf buf, Tag tag) {
        if (tag instanceof NumericTag n) {
            Number v = n.getAsNumber();
            switch (n.getId()) {
                case Tag.TAG_BYTE -> buf.writeByte(v.byteValue());
                case Tag.TAG_SHORT -> buf.writeShort(v.shortValue());
                case Tag.TAG_INT -> buf.writeInt(v.intValue());
                case Tag.TAG_LONG -> buf.writeLong(v.longValue());
                case Tag.TAG_FLOAT -> buf.writeFloat(v.floatValue());
                default -> buf.writeDouble(v.doubleValue());
            }
        } else if (tag instanceof StringTag s) FriendlyByteBuf.writeUtf(buf, s.getAsString());
        else if (tag instanceof ListTag l) {
            buf.writeByte(l.getElementType());
            FriendlyByteBuf.writeVarInt(buf, l.size());
            for (Tag t : l) payload(buf, t);
        } else if (tag instanceof CompoundTag c) {
            for (String k : c.getAllKeys()) { Tag t = c.get(k); buf.writeByte(t.getId()); FriendlyByteBuf.writeUtf(buf, k); payload(buf, t); }
            buf.writeByte(Tag.TAG_END);
        } else throw new IllegalArgumentException("Unknown tag " + tag);
    }

    private static Tag payload(ByteBuf buf, byte id) {
        switch (id) {
            case Tag.TAG_BYTE: return new NumericTag(id, buf.readByte());
            case Tag.TAG_SHORT: return new NumericTag(id, buf.readShort());
            case Tag.TAG_INT: return new NumericTag(id, buf.readInt());
            case Tag.TAG_LONG: return new NumericTag(id, buf.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(id, buf.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(id, buf.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(FriendlyByteBuf.readUtf(buf));
            case Tag.TAG_LIST: {
                byte type = buf.readByte();
                ListTag l = new ListTag();
                for (int i = FriendlyByteBuf.readVarInt(buf); i > 0; i--) l.add(payload(buf, type));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = buf.readByte()) != Tag.TAG_END; ) { String k = FriendlyByteBuf.readUtf(buf); c.put(k, payload(buf, t)); }
                return c;
            }
            default: throw new IllegalArgumentException("Unknown tag id " + id);
        }
    }
}
