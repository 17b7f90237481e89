package app.keystore

/**
 * The SDK's HTTP client for the enrolment and statistics servers (implemented by [HttpApiClient]).
 */
interface FilterConfig {

    enum class HttpMethod { GET, POST, PUT, DELETE }

    /** The two requests of a readback session ([SecureSessionRunner]): opening it, and posting the vault's responses. */
    enum class RequestType { OPEN, READBACK }

    @Throws(ApiException2::class)
    fun sendRequest(url: String, method: HttpMethod, authCookie: String?): ApiResponse

    @Throws(ApiException2::class)
    fun sendRequestWithToken(url: String, body: String?, method: HttpMethod, authToken: String?): ApiResponse

    /** Both readback requests post their JSON body to the queue's URL; the type does not change the call. */
    @Throws(ApiException2::class)
    fun sendRequestWithToken(url: String, body: String?, type: RequestType, authToken: String?): ApiResponse =
        sendRequestWithToken(url, body, HttpMethod.POST, authToken)

    @Throws(ApiException2::class)
    fun executeRequest(url: String, contentType: String, body: String?, method: HttpMethod, authCookie: String?): ApiResponse

    @Throws(ApiException2::class)
    fun deferRequest(url: String, method: HttpMethod, authCookie: String?): () -> ApiResponse
}
