package app.keystore

/**
 * Told when the scan lists a new reader, sees a listed one again, or drops one no longer seen.
 */
interface ConnectionStateListener {

    fun onError(reader: ReaderDevice)

    fun onReaderUpdated(reader: ReaderDevice)

    fun onReaderDisappeared(reader: ReaderDevice)
}
