/*
 * Callback-style step ending with five results or an error E. It is reached by appending to
 * QuadResultChain, and it offers only a no-value continuation.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface PentResultChain<R1, R2, R3, R4, R5, E> {
    void finish(PentConsumer<? super R1, ? super R2, ? super R3, ? super R4, ? super R5> pentConsumer, Consumer<? super E> consumer);

    default void finish(PentConsumer<? super R1, ? super R2, ? super R3, ? super R4, ? super R5> onFinish) {
        finish(onFinish, error -> {});
    }

    /**
     * The five results are held until afterResultChain completes and are then passed unchanged to
     * onFinish. An error in either step goes to onError and onFinish never runs.
     */
    default PentResultChain<R1, R2, R3, R4, R5, E> andThen(final NilResultChain<? extends E> afterResultChain) {
        return (onFinish, onError) -> finish((r1, r2, r3, r4, r5) -> afterResultChain.finish(
                () -> onFinish.accept(r1, r2, r3, r4, r5), onError), onError);
    }
}
