package app.keystore

import android.content.Intent

/**
 * Times a token's passage through an intent for the statistics, written from its implementation
 * (`ElapsedTimeListener`): [onWrite] when the intent is sent, [onRead] when it is received, [onEnd]
 * when no intent comes back.
 */
interface ServiceHandle {
    fun onWrite(tokenData: String, intent: Intent)
    fun onRead(tokenData: String, intent: Intent?)
    fun onEnd(tokenData: String)
}
