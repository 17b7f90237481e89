/*
 * Routes secure session events: an opened event sets a DefaultStatus and the OPENED state on the
 * listener, a closed event sets a SessionCallback status, and other events change nothing.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.securesession.SecureSessionEvent
import com.assaabloy.mobilekeys.api.securesession.SecureSessionEventType

class SecureSessionEventHandler(
    val listener: SessionListener,
    val context: Context
) : (SecureSessionEvent) -> Unit {
    override fun invoke(event: SecureSessionEvent) {
        handleEvent(event)
    }

    /**
     * The also block forwards every event, handled or not, to the context's SessionManager after
     * the listener update.
     */
    fun handleEvent(event: SecureSessionEvent) = when (event.eventType) {
        SecureSessionEventType.SECURE_SESSION_OPENED -> {
            listener.setStatus(DefaultStatus())
            listener.setState(SessionStatus.State.OPENED)

        }
        SecureSessionEventType.SECURE_SESSION_CLOSED -> {
            listener.setStatus(SessionCallback())
        }
        else -> Unit
    }.also { SessionManager.getInstance(context).onSecureSessionEvent(event) }
}
