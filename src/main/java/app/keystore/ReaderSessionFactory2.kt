/*
 * Builds SessionChannelList instances from the injected application context and keys API holder.
 * openSession pairs a gate over the device info with an endpoint state store and forwards the
 * caller's callback, while newSession assembles seven context-bound components. Every call
 * constructs fresh components, so separate sessions share only the context and the holder.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

class ReaderSessionFactory2(
    private val applicationContext: Context,
    private val keysApiHolder: KeysApiHolder,
) : SessionFactory2 {

    override fun openSession(
        callback: MobileKeysCallback,
        filterConfig: FilterConfig,
        endpointConfig: EndpointConfig,
        deviceInfo: DeviceInfo,
        commandQueue: Queue<CommandPacket>,
        properties: List<ApplicationProperty>
    ): SessionChannelList {
        return SessionChannelList(
            listOf(
                SessionGate(deviceInfo),
                EndpointStateStore(applicationContext, endpointConfig, properties)),
                keysApiHolder,
                callback)
    }

    override fun newSession(): SessionChannelList {
        // Unlike openSession, no callback is passed here, and the components are given as one list
        // in a fixed order.
        return SessionChannelList(
            listOf(
                SecurityInfo(applicationContext),
                CredentialStore(applicationContext),
                ConsentStatusProvider(applicationContext),
                PreferencesMigrator(applicationContext, keysApiHolder),
                SessionInfo(applicationContext, keysApiHolder),
                KeyStorage(applicationContext, keysApiHolder),
                ContextSessionStep(applicationContext),
            ),
            keysApiHolder)
    }
}
