package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException

/**
 * Asks the enrolment server for the endpoint's new commands (keys issued since its set-up); the
 * server answers 204 when there are none. Running them on the vault is the vault's command side.
 */
class EndpointUpdateTask(
    private val url: String,
    private val seosId: String,
    private val endpointStore: EndpointStore,
    private val filterConfig: FilterConfig,
    private val secureElement: SecureElementService,
    private val callback: MobileKeysCallback,
    private val sessionListener: SessionListener
) : Job {
    override fun prepare(): CallResult = try {
        val response = filterConfig.sendRequest(
            UrlTemplate.fill(url, seosId) + "/commands", FilterConfig.HttpMethod.GET, endpointStore.authToken
        )
        if (!response.isSuccessful) {
            ErrorCallResult(callback, ApiException(InternalErrorCode.ENDPOINT_ERROR, response.message))
        } else {
            if (response.hasBody()) {
                sessionListener.publish(SessionListenerEvent(SessionListenerEvent.Type.ENDPOINT_SETUP, false))
            }
            ErrorCallResult(callback)
        }
    } catch (e: ApiException2) {
        ErrorCallResult(callback, ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e))
    }
}
