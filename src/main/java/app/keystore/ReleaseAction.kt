package app.keystore

/**
 * Releases [connection] when invoked.
 */
class ReleaseAction(val connection: GattConnection) : () -> Unit {
    override fun invoke() {
        connection.release()
    }

}
