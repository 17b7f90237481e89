package app.keystore

import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.mobilekeys.api.tsm.Environment
import com.google.gson.Gson
import java.util.Queue

/**
 * Sets the endpoint up with the enrolment server of [environment]: the invitation code and the
 * application's properties are posted, and the set-up command the server answers with is queued
 * for the vault ([commandQueue]). Running the queued commands on the vault (AKE, PERSONALIZE) is the
 * vault's command side, not in the build.
 */
class EndpointSetupTask(
    private val commandQueue: Queue<CommandPacket>,
    private val environment: Environment,
    private val filterConfig: FilterConfig,
    private val invitationCode: String,
    private val callback: MobileKeysCallback,
    private val endpointSetup: KeysApiHolder,
    private val sessionListener: SessionListener,
    private val endpointStore: EndpointStore,
    vararg properties: ApplicationProperty
) : Job {
    private val properties = properties.toList()

    override fun prepare(): CallResult = try {
        val body = mapOf(
            "invitationCode" to invitationCode,
            "applicationId" to endpointSetup.appInfo.applicationId(),
            "properties" to EndpointPropertyMapper.mapProperties(
                endpointSetup.endpointInfo, endpointStore, endpointSetup.appInfo, properties.toTypedArray()
            ).mapKeys { it.key.name }
        )
        val response = filterConfig.executeRequest(
            environment.url() + "/endpoints", "application/json", Gson().toJson(body), FilterConfig.HttpMethod.POST, null
        )
        if (!response.isSuccessful) {
            ErrorCallResult(callback, ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE, response.message))
        } else {
            commandQueue.add(CommandPacket(SetupCommandParser.parseCommand(response.body)))
            sessionListener.publish(SessionListenerEvent(SessionListenerEvent.Type.ENDPOINT_SETUP, false))
            ErrorCallResult(callback)
        }
    } catch (e: ApiException2) {
        ErrorCallResult(callback, ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e))
    }
}
