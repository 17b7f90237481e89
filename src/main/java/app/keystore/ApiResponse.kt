package app.keystore

/**
 * An HTTP response of the SDK's servers: status and body.
 */
class ApiResponse(val code: Int, val body: String?) {

    val isSuccessful: Boolean
        get() = !isFailureStatus(code)

    val message: String
        get() = "HTTP $code"

    fun hasBody(): Boolean = !body.isNullOrEmpty()

    fun rawBody(): String? = body

    companion object {
        @JvmStatic
        fun isFailureStatus(status: Int): Boolean = status < 200 || status >= 300
    }
}
