/*
 * Lists the mobile keys held in the secure element through a session that the injected service
 * opens with admin session parameters and that is closed once the read finishes. Both public
 * listing methods go through listKeysFor and differ only in the flag handed, with this manager, to
 * KeyListFunction. The private routine runs the list command on an open session and turns its
 * failures into the mobile-keys exception types. The companion's extension members let other code
 * in the module reach that routine and the service.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MobileKey
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionException
import com.assaabloy.seos.access.SessionParameters
import com.assaabloy.seos.access.commands.Commands
import com.assaabloy.seos.access.domain.Metadata
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.util.SeosException

class MobileKeyManager(
    private val secureElementService: SecureElementService
) {
    /**
     * Any failure during the listing still ends with fetchMobileKeys closing the session.
     */
    @Throws(SessionException::class)
    private fun listKeysFor(includeKeys: Boolean): List<MobileKey> =
        fetchMobileKeys(secureElementService, MobileKeys.ADMIN_SESSION_PARAMS, KeyListFunction(this, includeKeys))

    @Throws(SessionException::class)
    fun listAllMobileKeys(): List<MobileKey> =
        listKeysFor(true)

    @Throws(SessionException::class)
    fun listMobileKeys(): List<MobileKey> =
        listKeysFor(false)

    @Suppress("UNCHECKED_CAST")
    private fun listKeysInternal(session: Session, full: Boolean): Map<Oid, Metadata> {
        return try {
            val result = session.execute(Commands.listAdf(true, full))
            ResultChecker.check(
                result,
                StringDecoder.decode(
                    "",
                    (CharMask58d0.value() xor 0x58d0504c).toChar(),
                    (CharMaskB86e.value() xor 0xb86ed7a4.toInt()).toChar()
                )
            )
            // At runtime only the Map type is checked, because key and value types are erased, so
            // a wrong element type shows up later where entries are used.
            result.responseData() as Map<Oid, Metadata>
        } catch (e: SeosException) {
            // A Seos failure is reported as SecureElementException, with the original as its
            // cause.
            throw SecureElementException(
                StringDecoder.decode(
                    "",
                    (CharMaskB86e.value() xor 0xb86ed7fd.toInt()).toChar(),
                    (CharMask58d0.value() xor 0x58d0506f).toChar()
                ),
                e
            )
        } catch (e: Exception) {
            // Any other exception from the try block, including a failed cast, becomes
            // ApiException with UNKNOWN_ERROR.
            throw ApiException(InternalErrorCode.UNKNOWN_ERROR, e)
        }
    }

    companion object {
        internal fun MobileKeyManager.keysMap(session: Session, full: Boolean): Map<Oid, Metadata> =
            listKeysInternal(session, full)

        internal val MobileKeyManager.secureElementServiceOf: SecureElementService
            get() = secureElementService
    }
}

/** Reads the vault's keys in a session opened with the given parameters, closed afterwards. */
@Throws(SessionException::class)
private fun <T> fetchMobileKeys(service: SecureElementService, parameters: SessionParameters, read: (Session) -> T): T {
    val session = service.openSession(parameters)
    // The finally block closes the session whether read returns or throws; if openSession itself
    // throws, no session exists to close.
    try {
        return read(session)
    } finally {
        session.close()
    }
}
