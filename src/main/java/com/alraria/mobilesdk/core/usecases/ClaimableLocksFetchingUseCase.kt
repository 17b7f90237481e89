/*
 * Lists locks the user can claim. It fetches the systems, takes the first one, and asks the
 * registrable-lock port for one page of its locks, passing page and size through unchanged. The
 * results are mapped to claimable locks for the callback. An InternalException from either port
 * becomes a FetchingFailed result, while other exceptions are not caught here and reach the caller
 * with no callback.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.ClaimableLocksFetching
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.RegistrableLockModel
import com.alraria.mobilesdk.spi.RegistrableLockFetchingPort
import com.alraria.mobilesdk.spi.SystemFetchingPort
import com.alraria.mobilesdk.spi.exception.InternalException

internal class ClaimableLocksFetchingUseCase(
    private val systemFetching: SystemFetchingPort,
    private val registrableLockFetching: RegistrableLockFetchingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(ClaimableLocksFetchingUseCase::class.java)
) : ClaimableLocksFetching {

    override fun fetchClaimableLocks(page: Int, size: Int, callback: Consumer<ClaimableLocksFetching.Result>) {
        try {
            logger.logInfo("Fetching claimable locks")
            val systems = systemFetching.fetchSystems()
            // No system means no claimable locks. Only locks of the first system are listed.
            val firstSystem = systems.firstOrNull()
                ?: return callback.accept(ClaimableLocksFetching.Result.LocksFetched(emptyList()))
            val registrableLocks = registrableLockFetching.fetchRegistrableLocks(firstSystem.id, page, size)
            logger.logInfo("Fetched claimable locks $registrableLocks")
            val claimableLocks = registrableLocks.map(RegistrableLockModel::toClaimableLock)
            callback.accept(ClaimableLocksFetching.Result.LocksFetched(claimableLocks))
        } catch (e: InternalException) {
            logger.logError("Fetching claimable locks failed", e)
            callback.accept(ClaimableLocksFetching.Result.FetchingFailed)
        }
    }
}
