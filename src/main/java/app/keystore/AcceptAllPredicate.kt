/*
 * Two-argument predicate that answers true for every pair, including nulls, shared through
 * INSTANCE, with a one-argument Unary form that likewise accepts any value.
 */
package app.keystore

class AcceptAllPredicate : (Any?, Any?) -> Boolean {
    fun matches( reader: Any?,  uuid: Any?): Boolean {
        return true
    }

    override fun invoke( p1: Any?, p2: Any? ): Boolean {
        return matches( p1, p2 );
    }

    companion object {
        val INSTANCE: AcceptAllPredicate = AcceptAllPredicate()
    }

    // the one-argument form
    internal object Unary : (Any?) -> Boolean {
        override fun invoke(value: Any?): Boolean = true
    }
}
