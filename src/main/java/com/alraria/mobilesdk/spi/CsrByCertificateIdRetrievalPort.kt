/*
 * Declares loading a CSR by certificate UUID; the return type allows null.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.CsrModel
import java.util.UUID

interface CsrByCertificateIdRetrievalPort {
    fun load(certificateId: UUID): CsrModel?
}
