package com.alraria.mobilesdk.model

/**
 * A connection to a [LockModel]'s MTCon
 *
 * A [SecureLockConnection] can be used to read and write from and to a [LockModel]'s MTCon
 */
interface SecureLockConnection {
    /**
     * The [LockModel] you are currently connected to
     */
    val lock: LockModel


    /**
     * The public key bytes of the client
     */
    val clientPublicKey: ByteArray

    /**
     * The public key bytes of the host (lock)
     */
    val hostPublicKey: ByteArray

    /**
     * Write a message to a [LockModel]'s MTCon
     *
     * This method will send the data over the wire to the [LockModel]'s MTCon.
     *
     * @param messages Data to write to the MTCon of the [LockModel]
     */
    fun write(vararg messages: ByteArray)

    /**
     * Read the response from a [LockModel]'s MTCon after writing a request
     *
     * After writing a request to the [LockModel], we will read the notified value from the [LockModel].
     * We will have the notified value represented as a byte array, or null when the read failed.
     */
    fun read(): ByteArray?

    /**
     * Close the connection to the [LockModel]
     *
     * The connection to the [LockModel] will be closed
     */
    fun close()
}
