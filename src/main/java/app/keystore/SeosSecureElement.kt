/*
 * Runs an always-ready software secure element over one shared Seos session codec, and notifies
 * registered listeners when its state changes. Each open method wraps the shared codec, config and
 * event callback in a new SeosReaderSession and selects the applet first. It then runs offline
 * script commands, establishes a secure Seos session, or hands the reader session to the caller.
 * The key, pending-data and label setters write into the shared codec, so they affect sessions
 * opened afterwards. Uninstall goes through reset, which clears the config before notifying
 * listeners.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener
import com.assaabloy.mobilekeys.api.securesession.SecureSessionEvent
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.SeosConnection
import com.assaabloy.seos.access.SeosOfflineScriptExecutor
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionParameters
import com.assaabloy.seos.access.commands.SelectionCommands
import com.assaabloy.seos.access.crypto.SymmetricKey
import com.assaabloy.seos.access.util.SeosConstants

import java.io.IOException

import kotlin.NotImplementedError

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SeosSecureElement(
    private val config: SecureElementConfig,
    key: SymmetricKey,
    private val callback: (SecureSessionEvent) -> Unit
) : SecureElementService, SecureElementListener {
    var logger: Logger = LoggerFactory.getLogger(this.javaClass)
    /**
     * Add and remove replace this list with a new one instead of changing it, so a notification
     * loop already running keeps the list it started with.
     */
    var listeners: List<SecureElementListener> = emptyList()
    /**
     * Receives this instance so the codec can route its errors back into the listener notification
     * path.
     */
    private val dispatcher =
        ErrorForwarder(this)
    /**
     * Built once and shared by every session this class opens.
     */
    private val applet = SessionCodec(
        SeosConstants.getSeosAppletAid(),
        TagConstants.defaultBytes(),
        config,
        key,
        dispatcher,
        false,
        false
    )

    /** The software vault is always there. */
    override fun isReady(): Boolean = true

    /** A key error, warning or failure the session codec reports ([ErrorForwarder]) changes the vault. */
    fun handleKeyEvent() = onSecureElementChange()

    override fun onSecureElementChange() {
        listeners.forEach {
            it.onSecureElementChange()
        }
    }

    override fun openChannel(request: ConnectionRequest2): Channel {
        // `use` closes the session after the responses are wrapped in a Channel, and also when an
        // exception escapes.
        SeosReaderSession(applet, config, this, callback, SecureMode.PLAIN).use { session ->
            return try {
                session.selectAid(SeosConstants.getSeosAppletAid())
                val executor = SeosOfflineScriptExecutor(session)
                val responses = executor.execute(request.commands)
                Channel(responses)
            } catch (e: IOException) {
                // Only IOException from selection or script execution is wrapped, with
                // SECURE_ELEMENT_ERROR and the original cause kept; other exceptions pass through
                // unchanged.
                throw ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e,
                    u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                        "",
                        (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a4d.toInt()).toChar(),
                        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60bd).toChar()
                    ))
            }
        }
    }

    override fun openSession(parameters: SessionParameters): Session {
        val session = SeosReaderSession(applet, config, this, callback, SecureMode.PLAIN)
            .apply {
                // Builds the Seos select-by-AID command with no extra data and processes it before
                // the secure session is set up.
                val aid = SelectionCommands.selectSeosByAID().createCommand(null)
                process(aid)
            }
        val connection = try {
            SeosConnection(session).establishSession(parameters)
        } catch (e: Exception) {
            session.close()
            throw e
        }
        // On success the returned CompositeSession holds both the connection and the reader
        // session.
        return CompositeSession(connection, session)
    }

    /**
     * The parameters are not read, and OK is returned regardless of what reset reports.
     */
    override fun uninstall(parameters: AsynchronousUninstallParameters?): SecureElementConnection.UninstallResult {
        reset()
        return SecureElementConnection.UninstallResult.OK
    }

    override fun getState(): SecureElementInfo {
        throw NotImplementedError(
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                "",
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7e7.toInt()).toChar(),
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60b9).toChar()
            ) + u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                "",
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60eb).toChar(),
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05064).toChar()
            )
        )
    }

    override fun reset(): Boolean {
        // Clearing the config comes first, so listeners notified next already see the reset state.
        config.reset()
        onSecureElementChange()
        return true
    }

    override fun receiveData(): ByteArray {
        // Parses a constant hex string, so the result does not depend on what sendData stored.
        return HexUtils.toBytes(
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
                "",
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a7b.toInt()).toChar(),
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a70.toInt()).toChar(),
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60bd).toChar()
            )
        )
    }

    override fun openReaderSession(seosAid: ByteArray, disablePlainProtocolError: Boolean): ReaderSession {
        // A true flag selects ENCRYPTED mode and false selects PLAIN; the session is returned
        // open, and closing it is up to the caller.
        SeosReaderSession(applet, config, this, callback, if (disablePlainProtocolError) SecureMode.ENCRYPTED else SecureMode.PLAIN).apply {
            selectAid(seosAid)
            return this
        }
    }

    override fun setKey(challenge: ByteArray?) {
        applet.setChallenge(challenge)
    }

    override fun sendData(pendingData: ByteArray) {
        applet.setPendingData(pendingData)
    }

    override fun setLabel(readerId: String) {
        applet.setReaderId(readerId)
    }

    /**
     * Locking keeps concurrent add and remove from losing each other's update; adding the same
     * listener twice makes it get every change twice.
     */
    @Synchronized
    fun addListener(listener: SecureElementListener) {
        listeners = listeners.plus(listener)
    }

    @Synchronized
    fun removeListener(listener: SecureElementListener) {
        // minus drops only the first matching entry, so a listener added twice needs two removals.
        listeners = listeners.minus(listener)
    }
}
