package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.LockRegistrationDao
import com.alraria.mobilesdk.spi.LockRegistrationDeletingPort

import java.util.UUID

/**
 * Deletes Lock Registrations from the DB, implicitly via the DAO ([lockRegistrationDao]).
 */
internal class LockRegistrationDeletingAdapter(
    private val lockRegistrationDao: LockRegistrationDao,
) : LockRegistrationDeletingPort {
    /**
     * Rows are matched on the UUID's string form, the same form LockRegistrationSavingAdapter
     * writes.
     */
    override fun delete(lockId: UUID) {
        lockRegistrationDao.deleteByLockId(lockId.toString())
    }
}
