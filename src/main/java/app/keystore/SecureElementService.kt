package app.keystore

import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionException
import com.assaabloy.seos.access.SessionParameters
import com.assaabloy.seos.access.domain.KeyNumber
import com.assaabloy.seos.access.domain.Oid

interface SecureElementService {
    fun openReaderSession(data: ByteArray, synchronous: Boolean): ReaderSession
    fun deleteData(data: ByteArray): Unit
    @Throws(SessionException::class)
    fun openSession(parameters: SessionParameters): Session
    fun setName(name: String): Unit
    fun getSecureElementInfo(): SecureElementInfo
    fun uninstall(parameters: AsynchronousUninstallParameters): SecureElementConnection.UninstallResult
    fun getKeyNumbers(oid: Oid): List<KeyNumber> = emptyList()
    fun isAvailable(): Boolean
    fun openChannel(request: ConnectionRequest2): Channel?
    fun readData(): ByteArray
    fun writeData(data: ByteArray): Unit
}
