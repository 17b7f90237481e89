/*
 * Two-argument callback whose calls can be sequenced with andThen.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface BiConsumer<T, U> {
    void accept(T t, U u);

    /**
     * The returned consumer runs this one first, then afterConsumer with the same two arguments.
     * If the first throws, the second never runs.
     */
    default BiConsumer<T, U> andThen(final BiConsumer<? super T, ? super U> afterConsumer) {
        return (t, u) -> {
            accept(t, u);
            afterConsumer.accept(t, u);
        };
    }
}
