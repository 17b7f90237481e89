/*
 * Contract for polling a certificate by id, where the issued certificate arrives only through the
 * callback.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.model.IssuedCertificateModel
import com.alraria.mobilesdk.model.LockModel
import java.util.UUID

internal interface ICertificatePollingService {
    fun pollCertificate(certificateId: UUID, lock: LockModel, onCertificateFetched: (LockModel, IssuedCertificateModel) -> Unit)
}
