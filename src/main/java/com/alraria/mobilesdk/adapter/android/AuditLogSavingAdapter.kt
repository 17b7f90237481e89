/*
 * Stores collected audit log entries as text rows: ids as UUID strings, the entry bytes and
 * signature as hex, and the version as is, in the form AuditLogRetrievalAdapter reads back.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.AuditLogEntryDao
import com.alraria.mobilesdk.adapter.android.room.AuditLogEntryEntity
import com.alraria.mobilesdk.model.AuditLogEntryModel
import com.alraria.mobilesdk.spi.AuditLogSavingPort
import org.bouncycastle.util.encoders.Hex

class AuditLogSavingAdapter(
    private val auditLogEntryDao: AuditLogEntryDao
) : AuditLogSavingPort {

    override fun saveAuditLogs(collectedEntries: List<AuditLogEntryModel>) {
        // All entries go to the DAO in one insert call, and unlike access saving, existing rows
        // are not cleared first.
        auditLogEntryDao.insert(collectedEntries.map { model ->
            AuditLogEntryEntity(
                entryId = model.entryId.toString(),
                lockId = model.lockId.toString(),
                data = Hex.toHexString(model.encoded),
                signature = Hex.toHexString(model.signature.encoded),
                version = model.version
            )
        })
    }
}
