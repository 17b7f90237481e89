/*
 * Asks the lock to sign a certificate signing request through "certificate"/"signCSR" and turns
 * the reply into a CsrModel. The certificate id is never sent to the lock and is only attached to
 * the result.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.alraria.mobilesdk.model.Csr
import com.alraria.mobilesdk.model.CsrModel
import com.alraria.mobilesdk.model.Signature
import com.assaabloy.stg.android.aadcp.Session
import java.util.UUID

class SignLockCsrConversation(
    private val certificateId: UUID,
    private val certificateRequestDetails: ByteArray,
    private val serialNumber: ByteArray,
    private val signature: ByteArray
): Conversation<CsrModel> {
    override fun execute(session: Session): CsrModel {
        val response = session.call(
            "certificate",
            "signCSR",
            RenameThisSignedCsr.Request(
                certificateRequestDetails,
                serialNumber,
                signature
            ),
            RenameThisSignedCsr.Response::class.java
        )

        // Wraps the returned signed request and signature in Csr and Signature, tagged with the
        // caller's certificate id.
        return CsrModel(
            certificateId,
            Csr(response.signedCSR),
            Signature(response.signature)
        )
    }

    override fun priority() = Conversation.Priority.HIGH
}
