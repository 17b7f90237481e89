/*
 * Four-argument callback, used as the success handler of QuadResultChain.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface QuadConsumer<T1, T2, T3, T4> {
    void accept(T1 t1, T2 t2, T3 t3, T4 t4);
}
