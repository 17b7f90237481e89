/*
 * Sends a certificate, serial number and signature to the device through the certificate service's
 * inject operation, using InstallLockCertificate's request and reply types. The byte arrays come
 * straight from the constructor, and the reply's success value is wrapped in an
 * InjectLockCertificateModel. It runs at HIGH priority.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.alraria.mobilesdk.model.InjectLockCertificateModel
import com.assaabloy.stg.android.aadcp.Session

internal class InjectLockCertificateConversation(
    private val certificate: ByteArray,
    private val serialNumber: ByteArray,
    private val signature: ByteArray
) : Conversation<InjectLockCertificateModel> {
    override fun execute(session: Session): InjectLockCertificateModel {
        // All three byte arrays are passed as given.
        val response = session.call(
            service = "certificate",
            operation = "inject",
            request = InstallLockCertificate.Request(
                certificate = certificate,
                serialNumber = serialNumber,
                signature = signature
            ),
            response = InstallLockCertificate.Response::class.java
        )

        // Only the success value is read from the reply; no other reply data reaches the caller.
        return InjectLockCertificateModel(response.success)
    }

    override fun priority(): Conversation.Priority {
        return Conversation.Priority.HIGH
    }
}
