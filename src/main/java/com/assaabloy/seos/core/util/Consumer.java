/*
 * Declares a callback that takes one value and returns nothing.
 */
package com.assaabloy.seos.core.util;

public interface Consumer<T> {
    void accept(T t);
}
