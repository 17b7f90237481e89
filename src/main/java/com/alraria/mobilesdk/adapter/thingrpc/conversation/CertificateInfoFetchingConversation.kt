/*
 * Asks the connected device for its certificate info over a session and keeps only the serial
 * number, wrapped in a CertificateInfoModel; it runs at HIGH priority.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.alraria.mobilesdk.model.CertificateInfoModel
import com.assaabloy.stg.android.aadcp.Session

internal class CertificateInfoFetchingConversation : Conversation<CertificateInfoModel> {
    override fun execute(session: Session): CertificateInfoModel {
        val response = session.call(
            service = "certificate",
            operation = "info",
            response = CertificatesInfo.Response::class.java
        )

        // Common name, profile and expiry in the reply are dropped here.
        return CertificateInfoModel(serialNumber = response.serialNumber)
    }

    override fun priority(): Conversation.Priority {
        return Conversation.Priority.HIGH
    }
}
