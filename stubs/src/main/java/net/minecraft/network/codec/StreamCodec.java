// Stand-in for Minecraft's StreamCodec: writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Has only of, apply and the one-, three-, four- and five-field composites, while Minecraft's
 * StreamCodec also has two- and six-field composites plus map, unit and others.
 */
public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buf) { return decoder.apply(buf); }
            public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> op) { return op.apply(this); }

    interface CodecOperation<B, S, T> { StreamCodec<B, T> apply(StreamCodec<B, S> codec); }

    interface F3<A, B, C, R> { R apply(A a, B b, C c); }
    interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
    interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }

    static <B, V, T1> StreamCodec<B, V> composite(StreamCodec<? super B, T1> c1, Function<V, T1> g1, Function<T1, V> ctor) {
        return of((b, v) -> c1.encode(b, g1.apply(v)), b -> ctor.apply(c1.decode(b)));
    }

    static <B, V, T1, T2, T3> StreamCodec<B, V> composite(
            StreamCodec<? super B, T1> c1, Function<V, T1> g1, StreamCodec<? super B, T2> c2, Function<V, T2> g2,
            StreamCodec<? super B, T3> c3, Function<V, T3> g3, F3<T1, T2, T3, V> ctor) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); },
                b -> { T1 a = c1.decode(b); T2 c = c2.decode(b); return ctor.apply(a, c, c3.decode(b)); });
    }

    static <B, V, T1, T2, T3, T4> StreamCodec<B, V> composite(
            StreamCodec<? super B, T1> c1, Function<V, T1> g1, StreamCodec<? super B, T2> c2, Function<V, T2> g2,
            StreamCodec<? super B, T3> c3, Function<V, T3> g3, StreamCodec<? super B, T4> c4, Function<V, T4> g4,
            F4<T1, T2, T3, T4, V> ctor) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); },
                b -> { T1 a = c1.decode(b); T2 c = c2.decode(b); T3 d = c3.decode(b); return ctor.apply(a, c, d, c4.decode(b)); });
    }

    static <B, V, T1, T2, T3, T4, T5> StreamCodec<B, V> composite(
            StreamCodec<? super B, T1> c1, Function<V, T1> g1, StreamCodec<? super B, T2> c2, Function<V, T2> g2,
            StreamCodec<? super B, T3> c3, Function<V, T3> g3, StreamCodec<? super B, T4> c4, Function<V, T4> g4,
            StreamCodec<? super B, T5> c5, Function<V, T5> g5, F5<T1, T2, T3, T4, T5, V> ctor) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); c5.encode(b, g5.apply(v)); },
                b -> { T1 a = c1.decode(b); T2 c = c2.decode(b); T3 d = c3.decode(b); T4 e = c4.decode(b); return ctor.apply(a, c, d, e, c5.decode(b)); });
    }
}
