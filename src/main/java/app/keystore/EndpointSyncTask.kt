package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException

/**
 * Unregisters the endpoint with the enrolment server; once the server has let it go, the vault and
 * the endpoint's stored state are cleared.
 */
class EndpointSyncTask(
    private val url: String,
    private val seosId: String,
    private val endpointStore: EndpointStore,
    private val filterConfig: FilterConfig,
    private val secureElement: SecureElementService,
    private val callback: MobileKeysCallback,
    private val sessionListener: SessionListener
) : Job {
    override fun prepare(): CallResult = try {
        val response = filterConfig.sendRequest(UrlTemplate.fill(url, seosId), FilterConfig.HttpMethod.DELETE, endpointStore.authToken)
        if (!response.isSuccessful) {
            ErrorCallResult(callback, ApiException(InternalErrorCode.ENDPOINT_ERROR, response.message))
        } else {
            secureElement.reset()
            endpointStore.clear()
            sessionListener.publish(SessionListenerEvent(SessionListenerEvent.Type.ENDPOINT_SETUP, false))
            ErrorCallResult(callback)
        }
    } catch (e: ApiException2) {
        ErrorCallResult(callback, ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e))
    }
}
