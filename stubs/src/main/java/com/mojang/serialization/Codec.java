// Stand-in for Mojang's Codec: encodes values straight to NBT tags and decodes them back.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Tag write(A value);

    DataResult<A> read(Tag tag);

    /**
     * The ops argument is ignored and encoding always succeeds with an NBT tag; Mojang's Codec
     * encodes through the given DynamicOps and can fail.
     */
    default DataResult<Tag> encodeStart(NbtOps ops, A value) { return DataResult.success(write(value)); }

    default DataResult<A> parse(NbtOps ops, Tag tag) {
        if (tag == null) return DataResult.error(() -> "No value");
        return read(tag);
    }

    static <A> Codec<A> of(Function<A, Tag> writer, Function<Tag, DataResult<A>> reader) {
        return new Codec<>() {
            public Tag write(A value) { return writer.apply(value); }
            public DataResult<A> read(Tag tag) { return reader.apply(tag); }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
        return of(s -> write(from.apply(s)), t -> read(t).flatMap(to));
    }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    Codec<String> STRING = of(StringTag::valueOf,
            t -> t instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + t));
    Codec<Long> LONG = of(v -> new NumericTag(Tag.TAG_LONG, v),
            t -> t instanceof NumericTag n ? DataResult.success(n.getAsNumber().longValue()) : DataResult.error(() -> "Not a number: " + t));
}
