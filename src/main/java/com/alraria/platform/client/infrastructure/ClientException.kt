package com.alraria.platform.client.infrastructure

/**
 * A 4xx answer, or a request that could not be made. statusCode is the HTTP status, -1 when
 * there was none.
 */
open class ClientException(message: String? = null, val statusCode: Int = -1, val response: Response? = null) : RuntimeException(message) {
    companion object {
        /**
         * Fixed because RuntimeException is Serializable. Changing it breaks reading previously
         * serialized instances.
         */
        private const val serialVersionUID = 123L
    }
}
