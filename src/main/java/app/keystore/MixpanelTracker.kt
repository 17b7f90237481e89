/*
 * Sends analytics to Mixpanel as a SessionListener. Construction opens a Mixpanel instance, and
 * the init block then registers a base set of super properties that describe the device, the build
 * and the session token. Later callbacks refresh the name-based super properties, start event
 * timers or track result events. Every tracked event first passes through the eventFilters chain.
 * ProfileFlags is keyed by the same device string that is sent as a super property, and it decides
 * whether a status value leads to a tracked event.
 */
package app.keystore

import android.content.Context
import android.content.pm.ApplicationInfo
import com.assaabloy.mobilekeys.api.EventParameters
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The token parameter is only sent as a super property in onComplete; the Mixpanel instance itself
 * is opened with a separate value built inside createMixpanel.
 */
class MixpanelTracker(
    context: Context,
    internal val deviceInfo: DeviceInfo,
    internal val appSettings: MobileKeysConnection,
    private val token: String,
    private val eventParameters: EventParameters,
    private val eventFilters: List<EventFilter>) : SessionListener {

    /**
     * Can run this early because buildToken reads only the constructor parameter; the same device
     * string is also registered as a super property in onComplete, so the stored flags and the
     * reported identity share one key.
     */
    private val profileFlags = ProfileFlags(buildToken(deviceInfo), PreferenceStore.openPreferences(context))
    internal val mixpanel: MixpanelAPI = createMixpanel(context)

    // True when the application is built as debuggable
    private val IS_DEBUG = hasFlag(context.applicationInfo.flags, ApplicationInfo.FLAG_DEBUGGABLE)

    companion object {
        private val CONSTANT_1 = StringDecoder.decodeFirst("", (XorShift128Plus.nextInt() xor 0xe5c60d2).toChar(), (RandomSource.nextInt() xor 0xb86ed7ad.toInt()).toChar())
        private val CONSTANT_2 = StringDecoder.decodeSecond("", (SplitMix64.nextInt() xor 0x58d0503b).toChar(), (RandomSource.nextInt() xor 0xb86ed793.toInt()).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60bd).toChar())

        private val CONSTANT_3 = StringDecoder.decodeFirst("", (Xoroshiro128Plus.nextInt() xor 0xfcf45a03.toInt()).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60b9).toChar())
        private val CONSTANT_4 = StringDecoder.decodeFirst("", (XorShift128Plus.nextInt() xor 0xe5c6074).toChar(), (SplitMix64.nextInt() xor 0x58d0506b).toChar())
        private val CONSTANT_5 = StringDecoder.decodeFirst("", (RandomSource.nextInt() xor 0xb86ed764.toInt()).toChar(), (SplitMix64.nextInt() xor 0x58d0506e).toChar())
        private val CONSTANT_6 = StringDecoder.decodeSecond("", (RandomSource.nextInt() xor 0xb86ed743.toInt()).toChar(), (Xoroshiro128Plus.nextInt() xor 0xfcf45a97.toInt()).toChar(), (Xoroshiro128Plus.nextInt() xor 0xfcf45aae.toInt()).toChar())
        private val CONSTANT_7 = StringDecoder.decodeSecond("", (SplitMix64.nextInt() xor 0x58d050b7).toChar(), (SplitMix64.nextInt() xor 0x58d050ad).toChar(), (0xb86ed7ad.toInt() xor RandomSource.nextInt()).toChar())

        private val CONSTANT_8 = StringDecoder.decodeFirst("", (Xoroshiro128Plus.nextInt() xor 0xfcf45ad2.toInt()).toChar(), (Xoroshiro128Plus.nextInt() xor 0xfcf45aaa.toInt()).toChar())
        private val CONSTANT_9 = StringDecoder.decodeFirst("", (Xoroshiro128Plus.nextInt() xor 0xfcf45a77.toInt()).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60bd).toChar())
        private val CONSTANT_10 = StringDecoder.decodeFirst("", (XorShift128Plus.nextInt() xor 0xe5c6016).toChar(), (RandomSource.nextInt() xor 0xb86ed7a5.toInt()).toChar())
        private val CONSTANT_11 = StringDecoder.decodeSecond("", (XorShift128Plus.nextInt() xor 0xe5c60ae).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60e9).toChar(), (Xoroshiro128Plus.nextInt() xor 0xfcf45aac.toInt()).toChar())
        private val CONSTANT_12 = StringDecoder.decodeSecond("", (RandomSource.nextInt() xor 0xb86ed7c2.toInt()).toChar(), (RandomSource.nextInt() xor 0xb86ed7bc.toInt()).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60ba).toChar())

        // Returns false in every case, so the property that onComplete registers from it is always
        // false.
        private fun isEnabled(): Boolean {
            return false
        }
    }

    internal val logger: Logger = LoggerFactory.getLogger(MixpanelTracker::class.java);

    /**
     * Property initializers and this block run in declaration order, so onComplete sees IS_DEBUG,
     * token and mixpanel already set; moving this block above them would make it read IS_DEBUG
     * before it is assigned.
     */
    init {
        onComplete()
    }

    /**
     * The name super properties are refreshed on every status, but a StatusChanged event is
     * tracked only when profileFlags.storeIfChanged(ser) returns true, and it then goes through
     * onResult and so through the filters.
     */
    override fun onStatus(phoneKeysAppName: String, ser: Int) {
        mixpanel.registerSuperPropertiesMap(buildSuperProperties(phoneKeysAppName))
        if (profileFlags.storeIfChanged(ser)) {
            onResult(StatusChanged(ser))
        }
    }

    /**
     * Starts a Mixpanel timer under the event's name; a later track call with the same name
     * records the elapsed time with it.
     */
    override fun onEvent(event: ErrorConstants.ConfigCode) {
        mixpanel.timeEvent(event.asEventName())
    }

    /**
     * Each ErrorConstants that survives the filters is tracked under the name derived from its
     * key.
     */
    override fun onResult(error: ErrorConstants) {
        dispatchEvent(error) { mixpanel.track(it.key.asEventName()) }
    }

    override fun onMessage(message: String) {
        mixpanel.registerSuperPropertiesMap(buildSuperProperties(message))
    }

    /**
     * Rebuilds all six base properties on each call and registers them as one map, so they replace
     * any values registered earlier under the same keys; a custom event value, when present, goes
     * into the same map as a Short.
     */
    override fun onComplete() {
        val superProperties = mutableMapOf<String, Any>(
            (StringDecoder.decodeFirst("", (XorShift128Plus.nextInt() xor 0xe5c6028).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60b8).toChar()) to token),
            (StringDecoder.decodeFirst("", (RandomSource.nextInt() xor 0xb86ed7ee.toInt()).toChar(), (RandomSource.nextInt() xor 0xb86ed7aa.toInt()).toChar()) to deviceInfo.getPrefsName()),
            (StringDecoder.decodeSecond("", (XorShift128Plus.nextInt() xor 0xe5c60d5).toChar(), (Xoroshiro128Plus.nextInt() xor 0xfcf45a2d.toInt()).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60b8).toChar()) to buildToken(deviceInfo)),
            (StringDecoder.decodeSecond("", (XorShift128Plus.nextInt() xor 0xe5c60c2).toChar(), (SplitMix64.nextInt() xor 0x58d05014).toChar(), (SplitMix64.nextInt() xor 0x58d0506e).toChar()) to deviceInfo.isHceAvailable()),
            (StringDecoder.decodeSecond("", (Xoroshiro128Plus.nextInt() xor 0xfcf45a5d.toInt()).toChar(), (Xoroshiro128Plus.nextInt() xor 0xfcf45ae2.toInt()).toChar(), (RandomSource.nextInt() xor 0xb86ed7a9.toInt()).toChar()) to isEnabled()),
            (StringDecoder.decodeSecond("", (XorShift128Plus.nextInt() xor 0xe5c602c).toChar(), (SplitMix64.nextInt() xor 0x58d05089).toChar(), (Xoroshiro128Plus.nextInt() xor 0xfcf45aae.toInt()).toChar()) to IS_DEBUG)
        )

        // Without a custom event value the super property is removed
        eventParameters.customEventValue()?.let {
            superProperties[StringDecoder.decodeFirst("", (0x58d0500c xor SplitMix64.nextInt()).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60ba).toChar())] = it.toShort()
        } ?: run {
            mixpanel.unregisterSuperProperty(StringDecoder.decodeFirst("", (0x58d0500c xor SplitMix64.nextInt()).toChar(), (SplitMix64.nextInt() xor 0x58d05068).toChar()))
        }
        mixpanel.registerSuperPropertiesMap(superProperties)
    }

    /**
     * Joins manufacturer, model, OS version and preferences name with no separator, so "Acme",
     * "X1", "13" and "main" give "AcmeX113main".
     */
    private fun buildToken(deviceInfo: DeviceInfo) : String {
        return deviceInfo.getDeviceManufacturer() + "" + deviceInfo.getDeviceModel() + "" + deviceInfo.getOsVersionInfo() + "" + deviceInfo.getPrefsName()
    }

    /**
     * The name entry is added only for a non-null name, while the second key is always set to an
     * empty string; "Keys" gives a two-entry map and null gives a one-entry map.
     */
    private fun buildSuperProperties(name: String?) : Map<String, Any> {
        val mutableMapOf = mutableMapOf<String, Any>()
        name?.let {
            mutableMapOf[StringDecoder.decodeFirst("", (Xoroshiro128Plus.nextInt() xor 0xfcf45a42.toInt()).toChar(), (SplitMix64.nextInt() xor 0x58d05064).toChar())] = it
        }

        mutableMapOf[StringDecoder.decodeFirst("", (XorShift128Plus.nextInt() xor 0xe5c60a5).toChar(), (SplitMix64.nextInt() xor 0x58d05068).toChar())] = ""
        return mutableMapOf
    }

    /**
     * The false third argument leaves tracking opted in by default.
     */
    private fun createMixpanel(context: Context) : MixpanelAPI {
        return MixpanelAPI.getInstance(context, StringDecoder.decodeSecond("", (Xoroshiro128Plus.nextInt() xor 0xfcf45aa7.toInt()).toChar(), (SplitMix64.nextInt() xor 0x58d050f2).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60bf).toChar()), false)
    }

    // Passes the event through every filter in turn, then hands each remaining event to the body
    private fun dispatchEvent(error: ErrorConstants, body: (ErrorConstants) -> Unit) {
        // With filters A then B, the result is B.filter(A.filter([error])); a filter may drop the
        // event so nothing is tracked, or return several events that are each tracked; with no
        // filters the event is tracked unchanged.
        var events: Iterable<ErrorConstants> = listOf(error)
        for (eventFilter in eventFilters) {
            events = eventFilter.filter(events)
        }
        events.forEach(body)
    }

    /**
     * Tests for a set bit: flags 0x6 with flag 0x2 gives 0x2 and so true, while flag 0x1 gives 0
     * and so false; the infix and binds tighter than !=.
     */
    fun hasFlag(flags: Int, flag: Int): Boolean {
        return flags and flag != 0
    }
}
