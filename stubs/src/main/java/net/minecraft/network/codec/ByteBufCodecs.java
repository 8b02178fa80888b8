// Stand-in for Minecraft's ByteBufCodecs: stream codecs over a plain netty ByteBuf.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    /** Sends the value as the NBT tag that codec encodes it to. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        // Errors throw NoSuchElementException on write or IllegalArgumentException on read, and
        // reads have no quota; Minecraft's throws EncoderException or DecoderException and caps
        // reads.
        return StreamCodec.of((b, v) -> NbtIo.write(b, codec.encodeStart(NbtOps.INSTANCE, v).result().orElseThrow()),
                b -> codec.parse(NbtOps.INSTANCE, NbtIo.read(b)).result().orElseThrow(() -> new IllegalArgumentException("Bad value in buffer")));
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return c -> StreamCodec.of((b, l) -> { FriendlyByteBuf.writeVarInt(b, l.size()); for (V v : l) c.encode(b, v); },
                b -> {
                    int n = FriendlyByteBuf.readVarInt(b);
                    List<V> l = new ArrayList<>(Math.min(n, 65536));
                    for (int i = 0; i < n; i++) l.add(c.decode(b));
                    return l;
                });
    }
}
