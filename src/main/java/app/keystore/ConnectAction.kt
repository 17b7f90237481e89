package app.keystore

class ConnectAction(val connector: ConnectionController): () -> Unit {

    override operator fun invoke() = connect()

    fun connect() = ConnectionController.reconnect(connector)

}
