/*
 * Supplies a boolean function object whose invoke always returns false.
 */
package app.keystore

object FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }

}
