package app.keystore

import com.assaabloy.seos.access.Session

/**
 * Closes an access session.
 */
object SessionCloser {
    fun closeSession(session: Session) {
        session.close()
    }
}
