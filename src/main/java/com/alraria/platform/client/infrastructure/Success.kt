/*
 * Successful response wrapping the decoded data; statusCode defaults to -1 and headers to empty.
 */
package com.alraria.platform.client.infrastructure

class Success<T>(
    val data: T,
    override val statusCode: Int = -1,
    override val headers: Map<String, List<String>> = emptyMap()
) : ApiResponse<T>(ResponseType.Success)
