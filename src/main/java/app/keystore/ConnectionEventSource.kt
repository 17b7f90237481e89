package app.keystore

/**
 * Told how the set of readers seen by the scan changes. A party that has nothing to do on one of
 * these keeps the empty default.
 */
interface ConnectionEventSource {

    fun onFirstDevice() {}

    fun onDevicesPresent() {}

    fun onDevicesAbsent() {}

    fun onAllEvicted() {}

    fun onReadersInRange() {}

    fun onStop() {}
}
