/*
 * Callback-style step ending with four results or an error E. Appending a one-value step widens it
 * to PentResultChain, and appending a no-value step keeps the same four results.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface QuadResultChain<R1, R2, R3, R4, E> {
    void finish(QuadConsumer<? super R1, ? super R2, ? super R3, ? super R4> quadConsumer, Consumer<? super E> consumer);

    /**
     * Passes a no-op error handler, so failures are ignored.
     */
    default void finish(QuadConsumer<? super R1, ? super R2, ? super R3, ? super R4> onFinish) {
        finish(onFinish, error -> {});
    }

    /**
     * Runs afterResultChain once r1 through r4 arrive, and forwards those same four values only if
     * it completes.
     */
    default QuadResultChain<R1, R2, R3, R4, E> andThen(final NilResultChain<? extends E> afterResultChain) {
        return (onFinish, onError) -> finish((r1, r2, r3, r4) -> afterResultChain.finish(
                () -> onFinish.accept(r1, r2, r3, r4), onError), onError);
    }

    /**
     * Appends the after step's value as r5. Errors from either step reach the shared onError, and
     * onFinish then never runs.
     */
    default <R5> PentResultChain<R1, R2, R3, R4, R5, E> andThen(final ResultChain<R5, ? extends E> after) {
        return (onFinish, onError) -> finish((r1, r2, r3, r4) -> after.finish(
                r5 -> onFinish.accept(r1, r2, r3, r4, r5), onError), onError);
    }
}
