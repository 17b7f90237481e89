package app.keystore

import com.assaabloy.seos.access.Session

/**
 * Closes an access session.
 */
object SessionCloser {
    @JvmStatic
    fun close(session: Session?) {
        session?.close()
    }
}
