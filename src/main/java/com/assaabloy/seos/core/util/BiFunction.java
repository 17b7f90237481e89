/*
 * Declares a function type that maps two inputs to one result.
 */
package com.assaabloy.seos.core.util;

public interface BiFunction<T1, T2, R> {
    R apply(T1 t1, T2 t2);
}
