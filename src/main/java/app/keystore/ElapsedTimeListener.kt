/*
 * Times the gap between a write and a later read or end, and reports it as an ElapsedEvent.
 * onWrite stores the current time and a formatted date both in fields and in the Intent extras,
 * then reports at once. onRead prefers the values the Intent carries and falls back to the fields,
 * while onEnd uses only the fields. A report reaches the deviceAddress callback only when
 * MobileKeysApi is initialised and its mobileKeys is a KeysApi.
 */
package app.keystore

import android.content.Intent
import com.assaabloy.mobilekeys.api.MobileKeysApi
import java.text.SimpleDateFormat
import java.util.Date
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ElapsedTimeListener() : ServiceHandle {
    val logger: Logger = LoggerFactory.getLogger(ElapsedTimeListener::class.java)

    /**
     * This stays 0 until onWrite runs, so an earlier report measures from the epoch and gives the
     * whole current millisecond count.
     */
    private var startTime: Long = 0;
    private val startTimeKey = StringDecoder.decodeThreeChars("",
            (QuaternarySeed.value() xor 0xe5c606e).toChar(),
            (PrimarySeed.value() xor 0x58d05013).toChar(),
            (PrimarySeed.value() xor 0x58d05069).toChar())
    private val dateKey = StringDecoder.decodeTwoChars("",
            (QuaternarySeed.value() xor 0xe5c6052).toChar(),
            (SecondarySeed.value() xor 0xfcf45aaf.toInt()).toChar())
    private var lastDate: String = "";

    /**
     * Elapsed is the current time minus startTime: a start of 1000 reported at 3500 gives 2500.
     * Nothing is sent if the API is uninitialised, if mobileKeys is not a KeysApi, or if
     * deviceAddress is null.
     */
    private fun report(startTime: Long, tokenData: String, dateValue: String) {
        val event = ElapsedEvent(dateValue, tokenData,
                System.currentTimeMillis() - startTime)

        // Built but never used
        val summary = StringDecoder.decodeTwoChars("",
                (SecondarySeed.value() xor 0xfcf45ab6.toInt()).toChar(),
                (QuaternarySeed.value() xor 0xe5c60be).toChar()) + "$event"
        val api = MobileKeysApi.getInstance()

        if (api.isInitialized) {
            val keys = api.mobileKeys;
            if (keys is KeysApi) {
                keys.deviceAddress?.onResult(event)
            }
        }
    }

    override fun onEnd(tokenData: String) {
        report(startTime, tokenData, lastDate)
    }

    override fun onRead(tokenData: String, intent: Intent?) {
        if (intent != null) {
            val date = intent?.getStringExtra(dateKey)
            if (date != null) {
                // A missing start extra defaults to 0, which makes elapsed the full current time.
                val extra = intent.getLongExtra(startTimeKey, 0)
                report(extra, tokenData, date)
                return
            } else {
                // Only the date extra is missing on this path, so the start still comes from the
                // Intent while the date falls back to the one onWrite last stored.
                val start = intent.getLongExtra(startTimeKey, 0)
                report(start, tokenData, lastDate)
                return
            }
        } else {
            report(startTime, tokenData, lastDate)
        }
    }

    override fun onWrite(tokenData: String, intent: Intent) {
        // The same start is kept in the field and in the Intent, so every onRead path can measure
        // from this moment.
        startTime = System.currentTimeMillis()
        intent?.putExtra(startTimeKey, startTime)
        lastDate = SimpleDateFormat(StringDecoder.decodeThreeChars("",
                (PrimarySeed.value() xor 0x58d05018).toChar(),
                (TertiarySeed.value() xor 0xb86ed711.toInt()).toChar(),
                (TertiarySeed.value() xor 0xb86ed7ad.toInt()).toChar())).format(Date())
        intent?.putExtra(dateKey, lastDate)
        // Reports at once, so this event's elapsed value is close to zero.
        report(startTime, tokenData, lastDate)
    }

}
