package app.keystore

/**
 * A request of [FilterConfig] made when it is invoked.
 */
class PendingRequest(
    private val client: FilterConfig,
    private val url: String,
    private val method: FilterConfig.HttpMethod,
    private val authCookie: String?
) : () -> ApiResponse {
    override fun invoke(): ApiResponse = client.sendRequest(url, method, authCookie)
}
