package app.keystore

import android.os.SystemClock

/**
 * The periodic sweep of a reader cache: while readers are listed, it drops those not seen for
 * too long (as of now, on the scan's clock).
 */
class ExpiryEvictor(private val devices: Map<String, *>, private val sweep: (Long) -> Unit) : Callback<Any?> {
    override fun accept(callbackObject: Any?) {
        if (devices.isNotEmpty()) sweep(SystemClock.elapsedRealtimeNanos() / 1000000)
    }
}
