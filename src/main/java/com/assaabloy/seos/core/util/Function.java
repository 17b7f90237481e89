/*
 * Declares a function type that maps one input to a result.
 */
package com.assaabloy.seos.core.util;

public interface Function<T, R> {
    R apply(T t);
}
