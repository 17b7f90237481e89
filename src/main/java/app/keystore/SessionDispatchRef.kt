/*
 * Wraps an ActionHost as a no-argument function; each call passes it to ActionHost.dispatch.
 */
package app.keystore

class SessionDispatchRef(private val receiver: ActionHost) : () -> Unit {
    override fun invoke() = dispatch()

    fun dispatch() {
        ActionHost.dispatch(receiver)
    }
}
