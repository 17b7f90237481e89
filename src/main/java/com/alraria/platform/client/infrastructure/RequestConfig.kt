package com.alraria.platform.client.infrastructure

/**
 * One call as an Api method describes it: verb, path below the base URL, headers, query
 * parameters (each with one or more values) and the body to send as JSON.
 */
data class RequestConfig<T>(
    val method: RequestMethod,
    val path: String,
    val headers: MutableMap<String, String> = mutableMapOf(),
    val query: MutableMap<String, List<String>> = mutableMapOf(),
    val requiresAuthentication: Boolean,
    val body: T? = null
)

/**
 * The HTTP verbs the API uses.
 */
enum class RequestMethod {
    GET, POST
}
