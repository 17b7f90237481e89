/*
 * Five-argument callback, used as the success handler of PentResultChain.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface PentConsumer<T1, T2, T3, T4, T5> {
    void accept(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
}
