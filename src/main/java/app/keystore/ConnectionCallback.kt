/*
 * Wraps a BLE scan start as a zero-argument function object: invoking it calls launch, which
 * starts scanning with the held context.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanService
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ConnectionCallback(@JvmField val context: Context) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() = launch()

    fun launch() {
        BleScanService.startScanning(context)
    }
}
