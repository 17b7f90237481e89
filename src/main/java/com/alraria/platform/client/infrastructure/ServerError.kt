/*
 * Server-error response variant holding an optional message and raw body; statusCode is -1 unless
 * given.
 */
package com.alraria.platform.client.infrastructure

class ServerError<T>(
    val message: String? = null,
    val body: Any? = null,
    override val statusCode: Int = -1,
    override val headers: Map<String, List<String>>
) : ApiResponse<T>(ResponseType.ServerError)
