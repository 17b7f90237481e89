/*
 * Reads the identity and certificates installed on a lock through a single conversation and
 * returns them as a model. Session, communication and timeout failures are wrapped in the port's
 * fetching exception.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.GetDeviceIdentityConversation
import com.alraria.mobilesdk.model.InstalledCertificatesModel
import com.alraria.mobilesdk.spi.InstalledCertificateFetchingPort
import com.alraria.mobilesdk.spi.exception.InstalledCertificateFetchingException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

/**
 * An InstalledCertificateFetchingPort implementation based on ThingRPC.
 */
class InstalledCertificateFetchingAdapter(
        private val context: SessionContext
) : InstalledCertificateFetchingPort {

    override fun fetchInstalledCertificates(macAddress: String): InstalledCertificatesModel {
        // The lookup is outside the try, so errors raised while obtaining the session are not
        // wrapped.
        val session = context.get(macAddress)
        try {
            return GetDeviceIdentityConversation().execute(session)
        } catch (e: SessionException) {
            // Each caught failure is wrapped with only its cause set, leaving the message to the
            // exception's defaults.
            throw InstalledCertificateFetchingException(cause = e)
        } catch (e: ComException) {
            throw InstalledCertificateFetchingException(cause = e)
        } catch (e: Timeout) {
            throw InstalledCertificateFetchingException(cause = e)
        }
    }

}
