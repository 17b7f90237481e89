package app.keystore

import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionException
import com.assaabloy.seos.access.SessionParameters
import com.assaabloy.seos.access.domain.KeyNumber
import com.assaabloy.seos.access.domain.Oid

/**
 * The vault as the SDK uses it. One set of names for the shapes its implementations and callers
 * were written under (`ConnectionContext`, `SeosSecureElement`, `SessionAdapter`, `BaseMobileKeys`):
 * `setKey` is `setCurrentSession`/`transmit` (the vault's personalisation challenge, null for none),
 * `sendData` is `setAkeKey`/`receive` (the pending AKE key data), `receiveData` is
 * `readerSessionParameters`/`getDefaultAid` (the AID a reader session selects), `setLabel` is
 * `sendMessage`/`selectApplet` (the reader id), `getState` is `getInfo`/`getSecureElementInfo`,
 * `openSession` is `establishSession2`, `openReaderSession` is `createReaderSession`, `getKeyNumbers`
 * is `listKeys`, and `openChannel` takes the script that `ParameterRequest` named.
 */
interface SecureElementService {
    fun openReaderSession(data: ByteArray, synchronous: Boolean): ReaderSession
    fun setKey(key: ByteArray?)
    @Throws(SessionException::class)
    fun openSession(parameters: SessionParameters): Session
    fun setLabel(label: String)
    fun getState(): SecureElementInfo
    fun uninstall(parameters: AsynchronousUninstallParameters?): SecureElementConnection.UninstallResult
    fun getKeyNumbers(oid: Oid): List<KeyNumber> = emptyList()
    fun isReady(): Boolean
    fun openChannel(request: ConnectionRequest2): Channel?
    fun receiveData(): ByteArray
    fun sendData(data: ByteArray)
    fun reset(): Boolean
}
