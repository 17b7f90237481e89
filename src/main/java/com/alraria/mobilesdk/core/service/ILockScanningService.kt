/*
 * Contract for a suspending scan that returns the found lock model or LockNotFound.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.model.LockModel

internal interface ILockScanningService {
    suspend fun scan(lock: LockModel): Result

    sealed class Result {
        data class LockFound(val lock: LockModel) : Result()
        object LockNotFound : Result()
    }
}
