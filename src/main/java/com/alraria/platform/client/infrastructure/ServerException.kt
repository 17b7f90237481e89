/*
 * Unchecked exception for server errors that can also carry the status code (default -1) and the
 * response.
 */
package com.alraria.platform.client.infrastructure

open class ServerException(message: String? = null, val statusCode: Int = -1, val response: Response? = null) : RuntimeException(message) {
    companion object {
        private const val serialVersionUID = 456L
    }
}
