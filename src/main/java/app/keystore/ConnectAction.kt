/*
 * Wraps a connector as a callable that reconnects it through BaseGattConnector.reconnect.
 */
package app.keystore

class ConnectAction(val connector: BaseGattConnector): () -> Unit {

    override operator fun invoke() = connect()

    fun connect() = BaseGattConnector.reconnect(connector)

}
