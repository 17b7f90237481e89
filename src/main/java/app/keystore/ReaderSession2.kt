/*
 * Contract for a reader session; implementers must supply every member except handleStatus.
 */
package app.keystore

import com.assaabloy.seos.access.apdu.StatusWord

import org.slf4j.Logger

internal interface ReaderSession2 {
    fun getSessionId(): kotlin.String

    fun getReader(): kotlin.Any?

    fun getCurrentState(): kotlin.Any?

    fun getLogger(): Logger

    fun getConfig(): EventBus

    fun setMode(mode: HandoverSession)

    /**
     * Returns null unless an implementer overrides it.
     */
    fun handleStatus(status: StatusWord): kotlin.Any? = null
}
