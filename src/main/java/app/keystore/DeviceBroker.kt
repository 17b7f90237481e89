package app.keystore

/** Makes a fresh reader channel for each connection (`ApduExchange.createBroker`). Written from its implementation's overrides. */
interface DeviceBroker {
    fun createBroker(): DeviceBroker
}
