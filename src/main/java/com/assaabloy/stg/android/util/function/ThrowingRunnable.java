/*
 * Runnable whose run may throw a checked exception of type E.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface ThrowingRunnable<E extends Throwable> {
    void run() throws E;
}
