/*
 * Returns a new ServiceHandle per call: ElapsedTimeListener from API level 29 up, else
 * LegacyServiceHandle.
 */
package app.keystore

import android.os.Build

object SdkServiceSelector : () -> ServiceHandle {
    override fun invoke(): ServiceHandle {
        return when (Build.VERSION.SDK_INT) {
            in 29..Int.MAX_VALUE -> ElapsedTimeListener()
            else -> LegacyServiceHandle()
        }
    }
}
