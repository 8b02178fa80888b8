// Stand-in for Mojang's MapCodec: encodes a value as named entries of a CompoundTag.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Unlike DFU's MapCodec, which works through DynamicOps for any format, this stub handles only
 * entries of a CompoundTag.
 */
public abstract class MapCodec<A> {
    public abstract void encode(A value, CompoundTag into);

    public abstract DataResult<A> decode(CompoundTag from);

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            public void encode(A value, CompoundTag into) { into.put(name, codec.write(value)); }
            public DataResult<A> decode(CompoundTag from) {
                Tag t = from.get(name);
                return t == null ? DataResult.error(() -> "No key " + name) : codec.read(t);
            }
        };
    }

    public Codec<A> codec() {
        return Codec.of(v -> { CompoundTag c = new CompoundTag(); encode(v, c); return c; },
                t -> t instanceof CompoundTag c ? decode(c) : DataResult.error(() -> "Not a compound: " + t));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }
}
