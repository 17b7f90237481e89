/*
 * Three-argument callback, used as the success handler of TriResultChain.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface TriConsumer<T1, T2, T3> {
    void accept(T1 t1, T2 t2, T3 t3);
}
