/*
 * Stores, looks up and deletes certificate signing requests in the database. It copies certificate
 * id, CSR and signature one to one between CsrModel and CsrEntity in both directions.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.CsrDao
import com.alraria.mobilesdk.adapter.android.room.CsrEntity
import com.alraria.mobilesdk.model.CsrModel
import com.alraria.mobilesdk.spi.CsrByCertificateIdRetrievalPort
import com.alraria.mobilesdk.spi.CsrDeletingPort
import com.alraria.mobilesdk.spi.CsrSavingPort
import java.util.UUID

class CsrRoomAdapter(
    private val csrDao: CsrDao,
) : CsrDeletingPort, CsrSavingPort, CsrByCertificateIdRetrievalPort {

    private fun mapEntityToModel(entity: CsrEntity): CsrModel = CsrModel(
        certificateId = entity.certificateId,
        csr = entity.csr,
        signature = entity.signature
    )

    private fun mapModelToEntity(model: CsrModel): CsrEntity = CsrEntity(
        certificateId = model.certificateId,
        csr = model.csr,
        signature = model.signature
    )

    override fun delete(csr: CsrModel) {
        // Deletion works on an entity rebuilt from the given model rather than on a row looked up
        // first.
        csrDao.delete(mapModelToEntity(csr))
    }

    override fun load(certificateId: UUID): CsrModel? =
        csrDao.load(certificateId)?.let(::mapEntityToModel)

    override fun save(csr: CsrModel) {
        csrDao.insert(mapModelToEntity(csr))
    }
}
