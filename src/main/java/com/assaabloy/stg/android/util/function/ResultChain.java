/*
 * Callback-style step ending with one result or an error E, and the usual starting point for
 * chaining. A one-value andThen yields BiResultChain, and each further step widens the arity up to
 * five.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface ResultChain<R1, E> {
    void finish(Consumer<? super R1> consumer, Consumer<? super E> consumer2);

    /**
     * Uses a no-op error handler, so failures go unnoticed.
     */
    default void finish(Consumer<? super R1> onFinish) {
        finish(onFinish, error -> {});
    }

    default ResultChain<R1, E> andThen(final NilResultChain<? extends E> afterResultChain) {
        // Keeps r1, runs afterResultChain, and only on its completion passes r1 to onFinish.
        return (onFinish, onError) -> finish(r1 -> afterResultChain.finish(() -> onFinish.accept(r1), onError),
                onError);
    }

    /**
     * Runs after once r1 is known and pairs the two values, so onFinish gets (r1, r2). Errors from
     * either step share onError.
     */
    default <R2> BiResultChain<R1, R2, E> andThen(final ResultChain<R2, ? extends E> after) {
        return (onFinish, onError) -> finish(r1 -> after.finish(r2 -> onFinish.accept(r1, r2), onError), onError);
    }
}
