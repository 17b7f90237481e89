/*
 * Extension that wraps any no-argument function with a non-null result in a WrappedFunction.
 */
package app.keystore

fun <T : Any> (() -> T).wrap() = WrappedFunction(this)
