package app.keystore

import com.assaabloy.mobilekeys.api.internal.util.ApiException

/**
 * Abstraction for reading the current endpoint state.
 */
interface EndpointStateSource {
    /**
     * Reads the endpoint state.
     *
     * @return [Result] of the read.
     * @throws ApiException if state reading fails.
     */
    @Throws(ApiException::class)
    fun getState(): Result

    /**
     * Result of endpoint state read.
     */
    enum class Result {
        Stored,
        Cleared
    }
}
