/*
 * Callback-style step that ends with two results or an error E. Its andThen overloads append a
 * further step and carry the earlier results forward to the final consumer.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface BiResultChain<R1, R2, E> {
    void finish(BiConsumer<? super R1, ? super R2> biConsumer, Consumer<? super E> consumer);

    /**
     * Errors are silently dropped by this overload.
     */
    default void finish(BiConsumer<? super R1, ? super R2> consumer) {
        finish(consumer, error -> {});
    }

    /**
     * Once r1 and r2 arrive, the after step runs, and only its success releases r1 and r2 to
     * onFinish. Errors from either step reach the same onError.
     */
    default BiResultChain<R1, R2, E> andThen(final NilResultChain<? extends E> after) {
        return (onFinish, onError) -> finish((r1, r2) -> after.finish(() -> onFinish.accept(r1, r2), onError),
                onError);
    }

    /**
     * Adds the after step's single result as a third value, so onFinish receives (r1, r2, r3).
     */
    default <R3> TriResultChain<R1, R2, R3, E> andThen(final ResultChain<R3, ? extends E> after) {
        return (onFinish, onError) -> finish((r1, r2) -> after.finish(r3 -> onFinish.accept(r1, r2, r3), onError),
                onError);
    }
}
