/*
 * Single-argument function with composition helpers and an identity.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface Function<T, R> {
    R apply(T t);

    /**
     * Runs before first, so f.compose(g).apply(x) equals f.apply(g.apply(x)).
     */
    default <V> Function<V, R> compose(final Function<? super V, ? extends T> before) {
        return value -> apply(before.apply(value));
    }

    /**
     * Runs this function first, so f.andThen(g).apply(x) equals g.apply(f.apply(x)).
     */
    default <V> Function<T, V> andThen(final Function<? super R, ? extends V> after) {
        return value -> after.apply(apply(value));
    }

    static <T> Function<T, T> identity() {
        return value -> value;
    }
}
