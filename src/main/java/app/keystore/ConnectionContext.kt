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
 * A [SecureElementService] wrapper whose underlying delegate service can be
 * replaced using [wrapService], while consumers keep the same wrapper reference.
 *
 * All method calls are delegated to the current underlying service. Calls that open
 * reader sessions, sessions or channels, or uninstall, first run [SdkLoader.checkLoaded].
 */
class ConnectionContext(
    service: SecureElementService,
    private val sdkLoader: SdkLoader
) : SecureElementService {

    private var currentService: SecureElementService = service

    val service: SecureElementService
        get() = currentService

    override fun setKey(key: ByteArray?) {
        currentService.setKey(key)
    }

    override fun openReaderSession(data: ByteArray, flag: Boolean): ReaderSession {
        sdkLoader.checkLoaded()
        return currentService.openReaderSession(data, flag)
    }

    override fun isReady(): Boolean {
        return currentService.isReady()
    }

    override fun getKeyNumbers(oid: Oid): List<KeyNumber> {
        return currentService.getKeyNumbers(oid)
    }

    override fun setLabel(label: String) {
        currentService.setLabel(label)
    }

    override fun uninstall(parameters: AsynchronousUninstallParameters?): SecureElementConnection.UninstallResult {
        sdkLoader.checkLoaded()
        return currentService.uninstall(parameters)
    }

    @Throws(SessionException::class)
    override fun openSession(parameters: SessionParameters): Session {
        sdkLoader.checkLoaded()
        return currentService.openSession(parameters)
    }

    override fun openChannel(request: ConnectionRequest2): Channel? {
        sdkLoader.checkLoaded()
        return currentService.openChannel(request)
    }

    override fun reset(): Boolean {
        return currentService.reset()
    }

    override fun sendData(data: ByteArray) {
        currentService.sendData(data)
    }

    override fun receiveData(): ByteArray {
        return currentService.receiveData()
    }

    /**
     * Returns the state of the current underlying service.
     *
     * @return the current [SecureElementInfo]
     */
    override fun getState(): SecureElementInfo {
        return currentService.getState()
    }

    /**
     * Wraps the current underlying service using the provided function.
     * <p>
     * This allows consumers to decorate or replace the delegate service
     * instance while keeping the same wrapper reference.
     *
     * @param function function that takes the current delegate's state
     *                 and returns a new service instance to use internally
     */
    fun <T : SecureElementService> wrapService(function: (SecureElementInfo?) -> T) {
        currentService = function(currentService.getState())
    }
}
