/*
 * Declares a test that answers true or false for one value.
 */
package com.assaabloy.seos.core.util;

public interface Predicate<T> {
    boolean test(T t);
}
