package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A lock claimed on this phone and not yet registered on the backend; the certificates are hex.
 */
@Entity(tableName = "LockRegistration")
data class LockRegistrationEntity(
    @PrimaryKey val lockId: String,
    val systemId: String,
    val manufacturingCertificate: String,
    val operationalCertificate: String
)
