/*
 * Builds a Koin module that binds seven DAO types as singletons, each fetched from
 * BeatDB.getInstance with a dependency resolved by get() and the forKoinTests flag.
 */
package com.alraria.mobilesdk.config.module

import com.alraria.mobilesdk.adapter.android.room.AccessDao
import com.alraria.mobilesdk.adapter.android.room.AuditLogEntryDao
import com.alraria.mobilesdk.adapter.android.room.BeatDB
import com.alraria.mobilesdk.adapter.android.room.CsrDao
import com.alraria.mobilesdk.adapter.android.room.FirmwareDao
import com.alraria.mobilesdk.adapter.android.room.LockCertificateDao
import com.alraria.mobilesdk.adapter.android.room.LockRegistrationDao
import com.alraria.mobilesdk.adapter.android.room.SequenceDao
import org.koin.dsl.module

/**
 * The flag goes unchanged to every getInstance call and defaults to false.
 */
fun getDatabaseModule(forKoinTests: Boolean = false) = module {

    // With single, Koin runs this lambda lazily on first injection and then reuses the DAO.
    single<AccessDao> { BeatDB.getInstance(get(), forKoinTests).accessDao() }

    single<LockRegistrationDao> { BeatDB.getInstance(get(), forKoinTests).lockRegistrationDao() }

    single<SequenceDao> { BeatDB.getInstance(get(), forKoinTests).sequenceDao() }

    single<AuditLogEntryDao> { BeatDB.getInstance(get(), forKoinTests).auditLogEntryDao() }

    single<FirmwareDao> { BeatDB.getInstance(get(), forKoinTests).firmwareDao() }

    single<LockCertificateDao> { BeatDB.getInstance(get(), forKoinTests).lockCertificateDao() }

    // CsrDao is bound to lockCsrDao().
    single<CsrDao> { BeatDB.getInstance(get(), forKoinTests).lockCsrDao() }

}
