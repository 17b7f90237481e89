/*
 * Defines one Room Migration for each step from schema version 3 to 9, each run as raw SQL on the
 * open database. Room chains these steps, so a file at version 3 passes through every one of them
 * to reach 9. Every step from 4 onward drops LockCertificate and recreates it, which discards all
 * rows that table held. Room then checks the resulting tables against the entity definitions, so
 * each CREATE statement must match its entity column for column.
 */
package com.alraria.mobilesdk.adapter.android.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * This step adds the certificate and CSR tables. It renames LogEntry to AuditLogEntry, which keeps
 * the existing log rows.
 */
val MIGRATION_3_4: Migration = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `LockCertificate` (`id` BLOB NOT NULL, `systemId` BLOB NOT NULL, `lockId` BLOB NOT NULL, `profile` TEXT NOT NULL, `commonName` TEXT NOT NULL, `status` TEXT NOT NULL, `certificateData` TEXT NOT NULL, `signature` TEXT NOT NULL, `delegations` TEXT NOT NULL, PRIMARY KEY(`id`))")
        database.execSQL("CREATE TABLE IF NOT EXISTS `LockCsr` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lockId` BLOB NOT NULL, `csr` TEXT NOT NULL, `signature` TEXT NOT NULL)")
        database.execSQL("ALTER TABLE `LogEntry` RENAME TO `AuditLogEntry`")
    }
}

/**
 * Both certificate-related tables are dropped, and so is their data. LockCertificate's signature
 * becomes a BLOB, and the new Csr table is keyed by certificateId, as CsrEntity is.
 */
val MIGRATION_4_5: Migration = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE `LockCsr`")
        database.execSQL("DROP TABLE `LockCertificate`")
        database.execSQL("CREATE TABLE IF NOT EXISTS `LockCertificate` (`id` BLOB NOT NULL, `systemId` BLOB NOT NULL, `lockId` BLOB NOT NULL, `profile` TEXT NOT NULL, `commonName` TEXT NOT NULL, `status` TEXT NOT NULL, `certificateData` TEXT NOT NULL, `signature` BLOB NOT NULL, `delegations` TEXT NOT NULL, PRIMARY KEY(`id`))")
        database.execSQL("CREATE TABLE IF NOT EXISTS `Csr` (`certificateId` BLOB NOT NULL, `csr` BLOB NOT NULL, `signature` BLOB NOT NULL, PRIMARY KEY(`certificateId`))")
    }
}

/**
 * Recreates LockCertificate with an added NOT NULL serialNumber column.
 */
val MIGRATION_5_6: Migration = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE `LockCertificate`")
        database.execSQL("CREATE TABLE IF NOT EXISTS `LockCertificate` (`id` BLOB NOT NULL, `systemId` BLOB NOT NULL, `lockId` BLOB NOT NULL, `profile` TEXT NOT NULL, `commonName` TEXT NOT NULL, `status` TEXT NOT NULL, `certificateData` TEXT NOT NULL, `signature` BLOB NOT NULL, `serialNumber` BLOB NOT NULL, `delegations` TEXT NOT NULL, PRIMARY KEY(`id`))")
    }
}

/**
 * Removes commonName and certificateData. Adds nullable certificate, certificateRequestDetails and
 * matchingCurrentCertificateSerialNumber, and makes signature and serialNumber nullable.
 */
val MIGRATION_6_7: Migration = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE `LockCertificate`")
        database.execSQL("CREATE TABLE IF NOT EXISTS `LockCertificate` (`id` BLOB NOT NULL, `systemId` BLOB NOT NULL, `lockId` BLOB NOT NULL, `profile` TEXT NOT NULL, `status` TEXT NOT NULL, `delegations` TEXT NOT NULL, `certificate` BLOB, `certificateRequestDetails` BLOB, `signature` BLOB, `matchingCurrentCertificateSerialNumber` BLOB, `serialNumber` BLOB, PRIMARY KEY(`id`))")
    }
}

/**
 * The only schema change in this step is that delegations becomes nullable.
 */
val MIGRATION_7_8: Migration = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE `LockCertificate`")
        database.execSQL("CREATE TABLE IF NOT EXISTS `LockCertificate` (`id` BLOB NOT NULL, `systemId` BLOB NOT NULL, `lockId` BLOB NOT NULL, `profile` TEXT NOT NULL, `status` TEXT NOT NULL, `delegations` TEXT, `certificate` BLOB, `certificateRequestDetails` BLOB, `signature` BLOB, `matchingCurrentCertificateSerialNumber` BLOB, `serialNumber` BLOB, PRIMARY KEY(`id`))")
    }
}

/**
 * Adds a nullable publicKey column; every other column is the same as at version 8.
 */
val MIGRATION_8_9: Migration = object : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE `LockCertificate`")
        database.execSQL("CREATE TABLE IF NOT EXISTS `LockCertificate` (`id` BLOB NOT NULL, `systemId` BLOB NOT NULL, `lockId` BLOB NOT NULL, `profile` TEXT NOT NULL, `status` TEXT NOT NULL, `delegations` TEXT, `certificate` BLOB, `certificateRequestDetails` BLOB, `signature` BLOB, `matchingCurrentCertificateSerialNumber` BLOB, `publicKey` BLOB, `serialNumber` BLOB, PRIMARY KEY(`id`))")
    }
}
