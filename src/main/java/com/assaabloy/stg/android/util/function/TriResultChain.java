/*
 * Callback-style step ending with three results or an error E. It grows to QuadResultChain by
 * adding one value, or it waits on a no-value step.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface TriResultChain<R1, R2, R3, E> {
    void finish(TriConsumer<? super R1, ? super R2, ? super R3> triConsumer, Consumer<? super E> consumer);

    /**
     * Passes a no-op error handler, so errors are dropped.
     */
    default void finish(TriConsumer<? super R1, ? super R2, ? super R3> onFinish) {
        finish(onFinish, error -> {});
    }

    /**
     * The three results wait until afterResultChain completes and are then forwarded unchanged.
     */
    default TriResultChain<R1, R2, R3, E> andThen(final NilResultChain<? extends E> afterResultChain) {
        return (onFinish, onError) -> finish((r1, r2, r3) -> afterResultChain.finish(
                () -> onFinish.accept(r1, r2, r3), onError), onError);
    }

    /**
     * Appends the after step's result as r4. Any error from either step goes to onError.
     */
    default <R4> QuadResultChain<R1, R2, R3, R4, E> andThen(final ResultChain<R4, ? extends E> after) {
        return (onFinish, onError) -> finish((r1, r2, r3) -> after.finish(
                r4 -> onFinish.accept(r1, r2, r3, r4), onError), onError);
    }
}
