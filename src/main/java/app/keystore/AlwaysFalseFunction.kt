/*
 * A no-argument Boolean function object; invoking it always yields false.
 */
package app.keystore

object AlwaysFalseFunction : () -> Boolean {
    override fun invoke(): Boolean {
        return evaluate()
    }

    fun evaluate(): Boolean {
        return false
    }
}
