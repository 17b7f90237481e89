/*
 * Reads two certificates from the device using one fresh 16-byte random challenge. The challenge
 * goes into a maintenance getDeviceIdentity call that asks for the certificate, and then into the
 * session's own getDeviceIdentity with the certificate flag set. The call's reply becomes the
 * operational certificate and the session's reply the manufacturing certificate, both returned
 * together in an InstalledCertificatesModel. It runs at HIGH priority.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.alraria.mobilesdk.model.Certificate
import com.alraria.mobilesdk.model.InstalledCertificatesModel
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetDeviceIdentity
import com.assaabloy.stg.android.aadcp.Session
import java.security.SecureRandom

private const val CHALLENGE_SIZE = 16

/**
 * A single SecureRandom in this file, shared by every instance of this conversation.
 */
private val random = SecureRandom()

class GetDeviceIdentityConversation : Conversation<InstalledCertificatesModel> {

    override fun execute(session: Session): InstalledCertificatesModel {
        // The same challenge bytes are reused for both identity requests below.
        val challenge = ByteArray(CHALLENGE_SIZE).also { random.nextBytes(it) }
        val request = GetDeviceIdentity.Request
            .builder()
            .cert(true)
            .n(challenge)
            .build()
        val response =
            session.call(
                "maintenance",
                "getDeviceIdentity",
                request,
                GetDeviceIdentity.Response::class.java
            )

        val identity = session.getDeviceIdentity(true, challenge)

        // Throws NullPointerException if either reply lacks a certificate.
        val installedCert = Certificate(response.certificate!!)
        val deviceCert = Certificate(identity.certificate!!)

        return InstalledCertificatesModel(
            operationalCertificate = installedCert,
            manufacturingCertificate = deviceCert
        )
    }

    override fun priority(): Conversation.Priority {
        return Conversation.Priority.HIGH
    }
}
