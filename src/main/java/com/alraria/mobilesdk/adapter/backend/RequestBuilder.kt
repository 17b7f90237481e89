/*
 * Copies an OkHttp request and replaces its accept header with a single given value before
 * rebuilding it.
 */
package com.alraria.mobilesdk.adapter.backend

import okhttp3.Request

class RequestBuilder(request: Request) {

    private val builder = request.newBuilder()

    fun withAccept(value: String): RequestBuilder {
        builder
            .removeHeader("accept")
            .addHeader("accept", value)
        return this
    }

    fun build(): Request {
        return builder.build()
    }
}
