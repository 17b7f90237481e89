/*
 * Refreshes the user's accesses. It fetches a client certificate, pulls accesses from the backend
 * port, stores them as the new local set and hands the mapped list to the callback. If the
 * certificate fetch or the access fetch throws its specific exception, the stored accesses are
 * loaded instead and delivered as a database result. Certificate fetching through the service then
 * runs on both paths.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.AccessFetching
import com.alraria.mobilesdk.core.service.ICertificateFetchingService
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AccessModel
import com.alraria.mobilesdk.spi.AccessFetchingPort
import com.alraria.mobilesdk.spi.AccessRetrievalPort
import com.alraria.mobilesdk.spi.AccessSavingPort
import com.alraria.mobilesdk.spi.ClientCertificateFetchingPort
import com.alraria.mobilesdk.spi.exception.AccessFetchingException
import com.alraria.mobilesdk.spi.exception.ClientCertificateFetchingException

internal class AccessFetchingUseCase(
    private val accessFetching: AccessFetchingPort,
    private val accessRetrieval: AccessRetrievalPort,
    private val accessSaving: AccessSavingPort,
    private val certificateFetching: ICertificateFetchingService,
    private val clientCertificateFetching: ClientCertificateFetchingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(AccessFetchingUseCase::class.java)
) : AccessFetching {

    override fun fetchAccesses(callback: Consumer<AccessFetching.Result>) {
        try {
            logger.logInfo("Fetching accesses")
            // Runs first with fixed arguments, so a ClientCertificateFetchingException here skips
            // the access fetch and the replace step entirely.
            clientCertificateFetching.fetch(1, 1000L)
            val accesses = accessFetching.fetch()
            // The stored set is replaced only after a successful fetch. On failure it keeps its
            // earlier contents, which the catch branches read back.
            accessSaving.replaceAccesses(accesses)
            val models = accesses.map(AccessModel::toAccess)
            logger.logInfo("Fetched accesses $models")
            callback.accept(AccessFetching.Result.AccessesFetched(models))
        } catch (e: AccessFetchingException) {
            logger.logError("Fetching accesses from backend failed. Returning local accesses.", e)
            val accesses = accessRetrieval.loadAll().map(AccessModel::toAccess)
            callback.accept(AccessFetching.Result.AccessesLoadFromDatabase(accesses))
        } catch (e: ClientCertificateFetchingException) {
            // Return local accesses as fallback when client certificate fetching fails.
            logger.logError("Client certificate fetching failed. Returning local accesses.", e)
            val accesses = accessRetrieval.loadAll().map(AccessModel::toAccess)
            callback.accept(AccessFetching.Result.AccessesLoadFromDatabase(accesses))
        }
        // Outside the try, so it runs after the callback on the fresh and the fallback path, but
        // not if an exception other than the two caught ones escapes.
        certificateFetching.fetchCertificates()
    }
}
