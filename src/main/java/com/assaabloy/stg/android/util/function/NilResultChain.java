/*
 * Callback-style step that yields no value: it either signals completion through a Runnable or
 * reports an error E.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface NilResultChain<E> {
    void finish(Runnable runnable, Consumer<? super E> consumer);

    default void finish(Runnable onFinish) {
        finish(onFinish, error -> {});
    }

    /**
     * The second step starts only after this one completes, and onFinish runs only when the second
     * completes. Both steps share onError.
     */
    default NilResultChain<E> andThen(final NilResultChain<? extends E> afterResultChain) {
        return (onFinish, onError) -> finish(() -> afterResultChain.finish(onFinish, onError), onError);
    }

    /**
     * The result of the chain is the after step's value. This step only gates when after begins,
     * and errors from either go to onError.
     */
    default <R1> ResultChain<R1, E> andThen(final ResultChain<R1, ? extends E> after) {
        return (onFinish, onError) -> finish(() -> after.finish(onFinish, onError), onError);
    }
}
