/*
 * Reports errors to Mixpanel. It copies the error's values, then adds an hour count from the
 * stored device timestamp and the app settings' connection flag under decoded keys. It then tracks
 * the map as an event named from the error key.
 */
package app.keystore

import java.util.concurrent.TimeUnit

/**
 * Implementing the function type lets an instance be passed wherever an (ErrorConstants) -> Unit
 * callback is expected.
 */
class EventListener(private val tracker: MixpanelTracker) : (ErrorConstants) -> Unit {

    override fun invoke(error: ErrorConstants) {
        track(error)
    }

    fun track(error: ErrorConstants) {
        // Copying leaves error.values untouched while the extra attributes are added.
        val attributes = error.values.toMutableMap()
        val timestamp = tracker.deviceInfo.getStoredTimestamp()
        // Truncates toward zero, so 7,200,000 ms gives 2 and 7,199,999 ms gives 1.
        val hoursFromEpoch = TimeUnit.MILLISECONDS.toHours(timestamp)
        attributes[StringDecoder.decodePair(
            "",
            (AlphaSeed.value() xor 0xb86ed7fc.toInt()).toChar(),
            (DeltaSeed.value() xor 0xe5c60b9).toChar()
        )] = hoursFromEpoch
        val appIsInForeground = tracker.appSettings.isConnected
        attributes[StringDecoder.decodePair(
            "",
            (BetaSeed.value() xor 0x58d0500a).toChar(),
            (DeltaSeed.value() xor 0xe5c60b0).toChar()
        )] = appIsInForeground
        tracker.logger
        // The message is assembled but never emitted.
        val message = StringDecoder.decodeTriple(
            "",
            (BetaSeed.value() xor 0x58d05008).toChar(),
            (GammaSeed.value() xor 0xfcf45aeb.toInt()).toChar(),
            (GammaSeed.value() xor 0xfcf45aad.toInt()).toChar()
        ) + error.key + StringDecoder.decodeTriple(
            "",
            (AlphaSeed.value() xor 0xb86ed732.toInt()).toChar(),
            (GammaSeed.value() xor 0xfcf45aa3.toInt()).toChar(),
            (DeltaSeed.value() xor 0xe5c60ba).toChar()
        )
        // The two added entries replace any same-keyed entries copied from error.values.
        tracker.mixpanel.trackMap(error.key.asEventName(), attributes)
    }

}
