/*
 * Reports the endpoint as READY only when DeviceInfo has endpoint info that is not marked invalid;
 * otherwise it throws.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Reports the endpoint state and fails when the endpoint is missing or invalid.
 */
class SessionGate(private val deviceInfo: DeviceInfo) : EndpointStateSource {

    private val logger: Logger = LoggerFactory.getLogger(SessionGate::class.java)!!

    @Throws(ApiException::class)
    override fun getEndpointState(): EndpointStateSource.EndpointState {
        // A missing or invalid endpoint throws ApiException with ENDPOINT_ERROR, so no state other
        // than READY is ever returned.
        if ((deviceInfo.getEndpointInfo() == null || deviceInfo.isEndpointInvalid())) {
            throw ApiException(InternalErrorCode.ENDPOINT_ERROR)
        }
        return EndpointStateSource.EndpointState.READY
    }
}
