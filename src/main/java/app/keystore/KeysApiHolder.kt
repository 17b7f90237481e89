package app.keystore

import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.EndpointInfo

/**
 * What a task of the endpoint needs: the endpoint as it stood, the store, the application's
 * configuration and the vault. `BaseMobileKeys` called it `SetupEndpointTask`.
 */
class KeysApiHolder(
    val endpointInfo: EndpointInfo?,
    val storage: EndpointStore,
    val appInfo: ApiConfiguration,
    val secureElement: SecureElementService
)
