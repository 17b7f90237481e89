package com.alraria.mobilesdk.adapter.backend

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * An interceptor for the RESTful service that sets a vendor-specific content type as the Accept header of requests
 * and replaces that content type with the default one in matching responses.
 */
internal class VendorSpecificHeaderInterceptor(private val version: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // For version "2" this is application/vnd.assaabloy.abloybeat.mobile-2+json.
        val mimeType = "application/vnd.assaabloy.abloybeat.mobile-$version+json"
        val request = RequestBuilder(chain.request()).withAccept(mimeType).build()

        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            throw NetworkRequestFailedException("Network request failed", e)
        }

        // Exact match only: a content type with extra parameters, such as a charset, is returned
        // unchanged.
        return if (response.headers["content-type"] == mimeType) {
            ResponseBuilder(response).withDefaultContentType().build()
        }
        else {
            response
        }
    }
}
