/*
 * Csr table row keyed by certificateId; its Csr and Signature columns depend on the type
 * converters BeatDB registers.
 */
package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alraria.mobilesdk.model.Csr
import com.alraria.mobilesdk.model.Signature
import java.util.UUID

@Entity(tableName = "Csr")
data class CsrEntity(
    @PrimaryKey val certificateId: UUID,
    val csr: Csr,
    val signature: Signature
)
