/*
 * Copies an OkHttp response and forces its content-type header to application/json, replacing any
 * existing values, before rebuilding it.
 */
package com.alraria.mobilesdk.adapter.backend

import okhttp3.Response

class ResponseBuilder(response: Response) {

    private val builder = response.newBuilder()

    fun withDefaultContentType(): ResponseBuilder {
        builder
            .removeHeader("content-type")
            .addHeader("content-type", "application/json")
        return this
    }

    fun build(): Response {
        return builder.build()
    }
}
