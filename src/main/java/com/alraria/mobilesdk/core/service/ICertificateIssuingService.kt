/*
 * Contract for issuing a certificate for a lock from an awaiting-CSR model, delivered through a
 * callback rather than returned.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.model.AwaitingCsrModel
import com.alraria.mobilesdk.model.IssuedCertificateModel
import com.alraria.mobilesdk.model.LockModel
import java.util.UUID

internal interface ICertificateIssuingService {
    fun issueCertificate(lock: LockModel, lockId: UUID, certificate: AwaitingCsrModel, onCertificateIssued: (LockModel, IssuedCertificateModel) -> Unit)
}
