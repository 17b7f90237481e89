package app.keystore

import android.content.Intent

/** Logs the intents the SDK receives. Written from its one implementation, `IntentLoggerImpl`. */
internal interface IntentLogging {
    fun onIntent(name: String, intent: Intent?)
    fun onIntentAlt(name: String, intent: Intent)
    fun logMessage(message: String)
}
