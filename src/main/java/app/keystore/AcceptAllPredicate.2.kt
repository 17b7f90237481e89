package app.keystore

internal object AcceptAllPredicate : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = true
}
