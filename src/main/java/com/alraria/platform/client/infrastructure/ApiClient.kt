package com.alraria.platform.client.infrastructure

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * Base of every *Api class: turns a [RequestConfig] into an OkHttp call against [baseUrl] and the
 * answer into an [ApiResponse]. JSON is the only body format the API uses.
 */
open class ApiClient(val baseUrl: String, val client: OkHttpClient = defaultClient) {
    companion object {
        protected const val ContentType = "Content-Type"
        protected const val Accept = "Accept"
        protected const val Authorization = "Authorization"
        protected const val JsonMediaType = "application/json"

        /**
         * Bearer token sent with every call that requires authentication; the SDK's
         * authenticator sets it after a login.
         */
        @JvmStatic
        var accessToken: String? = null

        /**
         * Shared by every client the SDK builds: interceptors and the authenticator added here
         * apply to each client built afterwards.
         */
        @JvmStatic
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()

        @JvmStatic
        val defaultClient: OkHttpClient by lazy {
            builder.build()
        }
    }

    protected inline fun <reified T> requestBody(content: T, mediaType: String?): RequestBody =
        when {
            content == null -> "".toRequestBody((mediaType ?: JsonMediaType).toMediaTypeOrNull())
            mediaType == null || mediaType.startsWith("application/") && mediaType.endsWith("json") ->
                Serializer.moshi.adapter(T::class.java).toJson(content)
                    .toRequestBody((mediaType ?: JsonMediaType).toMediaTypeOrNull())
            else -> throw UnsupportedOperationException("requestBody currently only supports JSON body.")
        }

    protected inline fun <reified T : Any?> responseBody(body: ResponseBody?, mediaType: String? = JsonMediaType): T? {
        if (body == null) {
            return null
        }
        val bodyContent = body.string()
        if (bodyContent.isEmpty()) {
            return null
        }
        return when {
            mediaType == null || mediaType.startsWith("application/") && mediaType.endsWith("json") ->
                Serializer.moshi.adapter(T::class.java).fromJson(bodyContent)
            else -> throw UnsupportedOperationException("responseBody currently only supports JSON body.")
        }
    }

    protected fun <T> updateAuthParams(requestConfig: RequestConfig<T>) {
        if (requestConfig.headers[Authorization].isNullOrEmpty()) {
            accessToken?.let { accessToken ->
                requestConfig.headers[Authorization] = "Bearer $accessToken"
            }
        }
    }

    protected inline fun <reified I, reified T : Any?> request(requestConfig: RequestConfig<I>): ApiResponse<T?> {
        val httpUrl = baseUrl.toHttpUrlOrNull() ?: throw IllegalStateException("baseUrl is invalid.")

        if (requestConfig.requiresAuthentication) {
            updateAuthParams(requestConfig)
        }

        val url = httpUrl.newBuilder()
            .addPathSegments(requestConfig.path.trimStart('/'))
            .apply {
                requestConfig.query.forEach { query ->
                    query.value.forEach { queryValue ->
                        addQueryParameter(query.key, queryValue)
                    }
                }
            }.build()

        // A body is sent as JSON; the Accept header asks for JSON unless the call names another.
        if (requestConfig.body != null && requestConfig.headers[ContentType].isNullOrEmpty()) {
            requestConfig.headers[ContentType] = JsonMediaType
        }
        if (requestConfig.headers[Accept].isNullOrEmpty()) {
            requestConfig.headers[Accept] = JsonMediaType
        }
        val headers = requestConfig.headers

        val contentType = headers[ContentType]?.substringBefore(";")?.lowercase()

        val request = when (requestConfig.method) {
            RequestMethod.GET -> Request.Builder().url(url)
            RequestMethod.POST -> Request.Builder().url(url).post(requestBody(requestConfig.body, contentType))
        }.apply {
            headers.forEach { header -> addHeader(header.key, header.value) }
        }.build()

        val response = client.newCall(request).execute()

        val accept = response.header(ContentType)?.substringBefore(";")?.lowercase()

        // 1xx and 3xx are kept apart so that each Api call can refuse them; 4xx and 5xx keep the
        // error body as text.
        return response.use {
            when (it.code) {
                in 100..199 -> Informational(
                    it.message,
                    it.code,
                    it.headers.toMultimap()
                )
                in 200..299 -> Success(
                    responseBody<T>(it.body, accept),
                    it.code,
                    it.headers.toMultimap()
                )
                in 300..399 -> Redirection(
                    it.code,
                    it.headers.toMultimap()
                )
                in 400..499 -> ClientError(
                    it.message,
                    it.body?.string(),
                    it.code,
                    it.headers.toMultimap()
                )
                else -> ServerError(
                    it.message,
                    it.body?.string(),
                    it.code,
                    it.headers.toMultimap()
                )
            }
        }
    }

    /**
     * The data of a 2xx answer. Any other answer is thrown: 1xx and 3xx as
     * UnsupportedOperationException, 4xx as [ClientException], 5xx as [ServerException], each
     * with its status code.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> ApiResponse<T?>.dataOrThrow(): T =
        when (responseType) {
            ResponseType.Success -> (this as Success<*>).data as T
            ResponseType.Informational -> throw UnsupportedOperationException("Client does not support Informational responses.")
            ResponseType.Redirection -> throw UnsupportedOperationException("Client does not support Redirection responses.")
            ResponseType.ClientError -> {
                val localVarError = this as ClientError<*>
                throw ClientException("Client error : ${localVarError.statusCode} ${localVarError.message.orEmpty()}", localVarError.statusCode, localVarError)
            }
            ResponseType.ServerError -> {
                val localVarError = this as ServerError<*>
                throw ServerException("Server error : ${localVarError.statusCode} ${localVarError.message.orEmpty()}", localVarError.statusCode, localVarError)
            }
        }
}
