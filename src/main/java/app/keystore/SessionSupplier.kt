/*
 * Supplies a Seos session on demand. Each call gets the secure element for the stored settings and
 * establishes a new session with the stored parameters.
 */
package app.keystore

import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionParameters

class SessionSupplier(private val settings: SessionAdapter, private val parameters: SessionParameters) : () -> Session {
    override fun invoke(): Session = SessionAdapter.secureElement(settings).establishSession2(parameters)
}
