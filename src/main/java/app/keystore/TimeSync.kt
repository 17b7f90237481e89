/*
 * Filters event batches so that each EventRecord waits until the next ErrorSample supplies its
 * time source and offset. resolve sends records to stamp, which parks the record in pending with
 * the current timestamp and emits any record it displaces without merging it. Samples go to
 * fromSample, which emits the merged copy and clears pending. After each batch, a record left
 * pending longer than tolerance is appended unmerged and cleared, while other events pass through
 * untouched.
 */
package app.keystore

import java.lang.reflect.InvocationTargetException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class TimeSync(val tolerance: Int = 5_000) : EventFilter {
    val logger: Logger = LoggerFactory.getLogger(TimeSync::class.java)!!

    /**
     * Holds at most one record, paired with the timestamp taken when it was parked.
     */
    var pending: Pair<Long, EventRecord>? = null

    /**
     * A null result drops the event through mapNotNull in filter.
     */
    private fun resolve(event: ErrorConstants) =
        when (event) {
            is EventRecord -> stamp(event)
            is ErrorSample -> fromSample(event)
            else -> event
        }

    /**
     * With nothing pending the sample is dropped, since null is returned.
     */
    private fun fromSample(sample: ErrorSample) : EventRecord? {
        val pair = pending?.second
        return if(pair != null) {
            pending = null
            pair.copy(timeSource = sample.timeSource, timeOffset = sample.timeOffset)
        } else {
            stringify(sample) + StringDecoder.decodeB("", (CharKeyC.nextInt() xor 0xb86ed7e5.toInt()).toChar(), (CharKeyC.nextInt() xor 0xb86ed7ab.toInt()).toChar())
            null
        }
    }

    private fun stamp(record: EventRecord): EventRecord? {
        val old = pending?.second
        // Reflective static call that yields the current timestamp
        val method = Class.forName(StringDecoder.decodeB("", (CharKeyB.nextInt() xor 0xe5c6038.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d0506f.toInt()).toChar()))
            .getMethod(StringDecoder.decodeA("", (CharKeyC.nextInt() xor 0xb86ed794.toInt()).toChar(), (CharKeyC.nextInt() xor 0xb86ed726.toInt()).toChar(), (CharKeyB.nextInt() xor 0xe5c60ba.toInt()).toChar()))
        val result = try {
            method.invoke(null)
        } catch (e: InvocationTargetException) {
            // Rethrows the underlying exception rather than the reflection wrapper.
            throw e.cause!!
        }
        val time = result as Long
        pending = Pair(time, record)
        return if (old != null) {
            StringDecoder.decodeB("", (XorKeySourceC.nextInt() xor 0xfcf45a12.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d05064.toInt()).toChar()) + stringify(old) + StringDecoder.decodeB("", (CharKeyC.nextInt() xor 0xb86ed73b.toInt()).toChar(), (XorKeySourceC.nextInt() xor 0xfcf45aad.toInt()).toChar())
            old
        } else {
            null
        }
    }

    // True once the pending record has waited longer than the tolerance
    private fun shouldSkip(pair: Pair<Long, ErrorConstants>): Boolean {
        val method = Class.forName(StringDecoder.decodeA("", (XorKeySourceB.nextInt() xor 0x58d0502d.toInt()).toChar(), (XorKeySourceC.nextInt() xor 0xfcf45a0d.toInt()).toChar(), (CharKeyB.nextInt() xor 0xe5c60ba.toInt()).toChar()))
            .getMethod(StringDecoder.decodeB("", (CharKeyC.nextInt() xor 0xb86ed7de.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d05068.toInt()).toChar()))
        val result = try {
            method.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val timestamp = result as Long
        // With a record parked at 1000 and tolerance 5000, a timestamp of 6001 releases it while
        // 6000 does not, because the comparison is strict.
        return timestamp > pair.first + tolerance
    }

    override fun filter(events: Iterable<ErrorConstants>) =
        events.mapNotNull(this::resolve).let { filtered ->
            pending?.takeIf(this::shouldSkip)?.let {
                pending = null
                // The released record goes after all mapped events of this batch.
                filtered + it.second
            } ?: filtered
        }
}
