/*
 * Exposes a state's validity as a function object by delegating to isValid().
 */
package app.keystore

object CipherStateCheck : (CipherSessionHolder.State) -> Boolean {
    override fun invoke(state: CipherSessionHolder.State): Boolean = checkState(state)

    fun checkState(state: CipherSessionHolder.State) = state.isValid()
}
