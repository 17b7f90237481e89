/*
 * Activates the operating device from an invitation in a fixed sequence: set the environment URL
 * derived from the invitation, set up the client authenticator with it, set up an endpoint from
 * the invitation code and register the client against it, fetch the client certificate with
 * retries, then refresh the audit log sequence number. An atomic flag lets only one activation run
 * at a time. Each step runs synchronously on the caller's thread, and the first InternalException
 * ends the sequence and reports ActivationFailed.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.OperatingDeviceActivating
import com.alraria.mobilesdk.api.model.Invitation
import com.alraria.mobilesdk.core.service.AuditLogSequenceNumberRefreshingService
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.ClientAuthenticatorSetupPort
import com.alraria.mobilesdk.spi.ClientCertificateFetchingPort
import com.alraria.mobilesdk.spi.ClientRegistrationPort
import com.alraria.mobilesdk.spi.EndpointSetupPort
import com.alraria.mobilesdk.spi.EnvironmentUrlSettingPort
import com.alraria.mobilesdk.spi.exception.InternalException
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

internal class OperatingDeviceActivatingUseCase(
    private val endpointSetup: EndpointSetupPort,
    private val clientRegistration: ClientRegistrationPort,
    private val clientCertificateFetching: ClientCertificateFetchingPort,
    private val sequenceNumberRefreshing: AuditLogSequenceNumberRefreshingService,
    private val environmentUrlSetting: EnvironmentUrlSettingPort,
    private val clientAuthenticatorSetup: ClientAuthenticatorSetupPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(
            OperatingDeviceActivatingUseCase::class.java
    )
) : OperatingDeviceActivating {

    /**
     * Set while an activation is running; cleared after success or an InternalException so a later
     * call may run again.
     */
    private var activationStarted = AtomicBoolean(false)

    override fun activateOperatingDevice(
            invitation: Invitation,
            callback: Consumer<OperatingDeviceActivating.Result>
    ) {
        // compareAndSet makes the check and the set one atomic step, so of two concurrent calls
        // only one proceeds; the other returns without calling the callback.
        if (!activationStarted.compareAndSet(false, true)) {
            logger.logWarning("Activation already started. Activation is meant to be called only once.")
            return
        }

        try {
            logger.logDebug("Setting environment URL ${invitation.environmentUrl}")
            val formattedUrl = URL(formatUrl(invitation.environmentUrl).let { "https://$it/mobile" })
            logger.logDebug("Formatted environment URL $formattedUrl")
            environmentUrlSetting.setEnvironmentUrl(formattedUrl)

            clientAuthenticatorSetup.setupClientAuthenticator(formattedUrl)

            endpointSetup.setupEndpoint(invitation.invitationCode.value)
                    .also { endpoint ->
                        clientRegistration.activate(
                                endpoint,
                                invitation.invitationCode.value
                        )
                    }

            clientCertificateFetching.fetch(
                    retryCount = 30,
                    retryInterval = 1000L
            )

            // Success is reported before the sequence number refresh runs.
            callback.accept(OperatingDeviceActivating.Result.OperatingDeviceActivated)

            sequenceNumberRefreshing.refresh()

            activationStarted.compareAndSet(true, false)
        } catch (exception: InternalException) {
            logger.logError("Operating device activation failed", exception)

            callback.accept(OperatingDeviceActivating.Result.ActivationFailed)

            activationStarted.compareAndSet(true, false)
        }
    }

    // Strips the scheme and any path, leaving only the host part
    private fun formatUrl(url: String): String =
            url.replaceFirst("https?://".toRegex(), "")
                    .split("/")
                    .first()
}
