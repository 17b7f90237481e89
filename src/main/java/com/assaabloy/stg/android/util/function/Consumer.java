/*
 * One-argument callback whose calls can be sequenced with andThen.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface Consumer<T> {
    void accept(T t);

    default Consumer<T> andThen(final Consumer<? super T> after) {
        // Runs this consumer and then after on the same value. An exception in the first skips the
        // second.
        return t -> {
            accept(t);
            after.accept(t);
        };
    }
}
