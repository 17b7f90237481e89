/*
 * A predicate object that returns true for every argument, including null.
 */
package app.keystore

internal object AlwaysTrue : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean {
        return true
    }
}
