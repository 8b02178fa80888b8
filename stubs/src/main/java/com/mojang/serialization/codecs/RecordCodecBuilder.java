// Stand-in for Mojang's RecordCodecBuilder: a record codec built from named fields and their getters.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> field;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) { this.field = field; this.getter = getter; }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).field.codec();
    }

    public interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }

    public static final class Instance<O> {
        /**
         * Only groups of exactly four fields are offered here, while Mojang's RecordCodecBuilder
         * accepts groups of one to sixteen.
         */
        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                                     RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new P4<>(a, b, c, d);
        }
    }

    public record P4<O, A, B, C, D>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                    RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F4<A, B, C, D, O> ctor) {
            MapCodec<O> whole = new MapCodec<>() {
                public void encode(O v, CompoundTag into) {
                    put(a, v, into); put(b, v, into); put(c, v, into); put(d, v, into);
                }
                public DataResult<O> decode(CompoundTag from) {
                    return a.field.decode(from).flatMap(x -> b.field.decode(from).flatMap(y -> c.field.decode(from)
                            .flatMap(z -> d.field.decode(from).map(w -> ctor.apply(x, y, z, w)))));
                }
            };
            return new RecordCodecBuilder<>(whole, Function.identity());
        }
    }

    private static <O, F> void put(RecordCodecBuilder<O, F> f, O v, CompoundTag into) { f.field.encode(f.getter.apply(v), into); }
}
