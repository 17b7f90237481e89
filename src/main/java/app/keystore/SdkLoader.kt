package app.keystore

/**
 * The SDK's vault is loaded the first time a call needs it, not when the object graph is built:
 * [ConnectionContext] runs [checkLoaded] before every call that opens a reader session, a session
 * or a channel, or uninstalls, and [service] stands for the vault until then (each of its calls
 * loads it first). Written from its callers.
 */
class SdkLoader(private val loadVault: () -> SecureElementService) {
    private var vault: SecureElementService? = null

    @Synchronized
    fun checkLoaded(): SecureElementService = vault ?: loadVault().also { vault = it }

    val service: SecureElementService = object : SecureElementService {
        override fun openReaderSession(data: ByteArray, synchronous: Boolean) = checkLoaded().openReaderSession(data, synchronous)
        override fun setKey(key: ByteArray?) = checkLoaded().setKey(key)
        override fun openSession(parameters: com.assaabloy.seos.access.SessionParameters) = checkLoaded().openSession(parameters)
        override fun setLabel(label: String) = checkLoaded().setLabel(label)
        override fun getState() = checkLoaded().getState()
        override fun uninstall(parameters: com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters?) = checkLoaded().uninstall(parameters)
        override fun getKeyNumbers(oid: com.assaabloy.seos.access.domain.Oid) = checkLoaded().getKeyNumbers(oid)
        override fun isReady() = checkLoaded().isReady()
        override fun openChannel(request: ConnectionRequest2) = checkLoaded().openChannel(request)
        override fun receiveData() = checkLoaded().receiveData()
        override fun sendData(data: ByteArray) = checkLoaded().sendData(data)
        override fun reset() = checkLoaded().reset()
    }
}
