/*
 * Builds secure-session events for a SeosSecureSession, with one factory for each event type,
 * opened or closed, and each passing a new EmptyHolder as the event's first argument.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.securesession.SecureSessionEvent
import com.assaabloy.mobilekeys.api.securesession.SecureSessionEventType
import com.assaabloy.mobilekeys.api.securesession.SeosSecureSession

fun secureSessionClosedEvent(session: SeosSecureSession): SecureSessionEvent =
    SecureSessionEvent(EmptyHolder(), SecureSessionEventType.SECURE_SESSION_CLOSED, session)

fun secureSessionOpenedEvent(session: SeosSecureSession): SecureSessionEvent =
    SecureSessionEvent(EmptyHolder(), SecureSessionEventType.SECURE_SESSION_OPENED, session)
