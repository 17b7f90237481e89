package app.keystore

/**
 * The SDK's HTTP client for the enrolment and statistics servers (implemented by [HttpApiClient]).
 */
interface FilterConfig {

    enum class HttpMethod { GET, POST, PUT, DELETE }

    @Throws(ApiException2::class)
    fun sendRequest(url: String, method: HttpMethod, authCookie: String?): ApiResponse

    @Throws(ApiException2::class)
    fun sendRequestWithToken(url: String, body: String?, method: HttpMethod, authToken: String?): ApiResponse

    @Throws(ApiException2::class)
    fun executeRequest(url: String, contentType: String, body: String?, method: HttpMethod, authCookie: String?): ApiResponse

    @Throws(ApiException2::class)
    fun deferRequest(url: String, method: HttpMethod, authCookie: String?): () -> ApiResponse
}
