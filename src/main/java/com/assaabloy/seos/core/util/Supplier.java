/*
 * Declares a source that yields a value each time it is called.
 */
package com.assaabloy.seos.core.util;

public interface Supplier<T> {
    T get();
}
