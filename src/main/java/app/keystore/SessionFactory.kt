package app.keystore

import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

/**
 * Makes the job that brings the endpoint's session up to date at application start-up
 * (`BaseMobileKeys.applicationStartup`). Written from its caller; `ReaderSessionFactory2` implements
 * an older form of it (`SessionFactory2`).
 */
interface SessionFactory {
    fun openSession(
        callback: MobileKeysCallback,
        filterConfig: FilterConfig,
        endpointSetup: KeysApiHolder,
        endpointStore: EndpointStore,
        commandQueue: Queue<CommandPacket>,
        properties: List<ApplicationProperty>
    ): Job
}
