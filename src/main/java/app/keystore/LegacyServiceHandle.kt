package app.keystore

import android.content.Intent

/** The [ServiceHandle] `SdkServiceSelector` picks below API 29: it times nothing. */
class LegacyServiceHandle : ServiceHandle {
    override fun onWrite(tokenData: String, intent: Intent) {}
    override fun onRead(tokenData: String, intent: Intent?) {}
    override fun onEnd(tokenData: String) {}
}
