/*
 * Opens a session from the service, then passes it to useHolder with SessionCloser::close, which
 * runs function on it.
 */
package app.keystore

import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionException
import com.assaabloy.seos.access.SessionParameters

@Throws(SessionException::class)
fun <T> withSession(service: SecureElementService, parameters: SessionParameters, function: (Session) -> T): T {
    val session = service.openSession(parameters)
    return session.useHolder(SessionCloser::close) { function(this) }
}
