/*
 * Builds one OkHttp client in the constructor and turns string URLs, bodies and tokens into
 * synchronous HTTP calls that return ApiResponse values. sendRequest and sendRequestWithToken both
 * pass into executeRequest. executeRequest parses the URL, has buildCall prepare the request and
 * its headers, runs the call, and hands the Response to parseResponse, which raises an error only
 * for status 503. The client, with its timeouts, TLS specs, pins and single cookie jar, is shared
 * by every call. redactSensitiveFields and redactSensitiveKeys work together to strip two token
 * properties from request bodies before logRequest evaluates them.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.tsm.Environment
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.IOException
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * HTTP client for endpoint API communication
 */
open class HttpApiClient @JvmOverloads constructor(
    environment: List<Environment>? = null,
    connectTimeoutMs : Int = CONNECT_TIMEOUT_MS,
    readTimeoutMs: Int = READ_TIMEOUT_MS,
    writeTimeoutMs: Int = WRITE_TIMEOUT_MS,
    allowLegacyTls: Boolean = false,
) : FilterConfig {
    private val log: Logger = LoggerFactory.getLogger(HttpApiClient::class.java)
    
    /**
     * Created per client and given to the builder in init, so all calls made by this client share
     * this one jar.
     */
    private val memoryCookieJar = MemoryCookieJar()

    /**
     * Assigned exactly once, at the end of init. Every call from buildCall uses this client, so
     * the timeouts, connection specs and pins set in init apply to all requests.
     */
    private val httpClient: OkHttpClient

    init {
        // A copy of MODERN_TLS. It is applied only when allowLegacyTls is false; otherwise the
        // builder keeps its default connection specs.
        val tlsSpecs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()
        
        // Timeouts arrive as Int milliseconds and are widened to Long. With the defaults, a call
        // waits up to 6000 ms to connect, 15000 ms per read and 5000 ms per write.
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .cookieJar(memoryCookieJar)
            // Connections are restricted to modern TLS unless legacy TLS is allowed
            if (!allowLegacyTls) {
                builder.connectionSpecs(listOf(tlsSpecs))
            }
        
        // Pin the public key of every given environment's host
        environment?.let { envList ->
            val certificatePinnerBuilder = CertificatePinner.Builder()
            // A non-null but empty list builds a pinner with no pins, which checks nothing. A null
            // list leaves the builder's own pinner in place.
            for (env in envList) {
                val host = env.host()
                val publicKey = env.publicKey()
                // Each publicKey must be in OkHttp's pin format, or add throws and construction
                // fails. If the same host appears in several environments, it collects several
                // pins, and a connection passes when any one of them matches.
                certificatePinnerBuilder.add(host, publicKey)
            }            
            builder.certificatePinner(certificatePinnerBuilder.build())
        }
        
        httpClient = builder.build()
    }

    /**
     * No body is ever sent, because body is null here, so buildCall attaches none whatever the
     * method. The content type is a fixed computed string. authCookie goes into the slot that
     * buildCall turns into a token header.
     */
    @Throws(ApiException2::class)
    override fun sendRequest(
        url: String,
        method: FilterConfig.HttpMethod,
        authCookie: String?,
    ): ApiResponse {
        return executeRequest(
            url,
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a3b.toInt()).toChar(),
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ae.toInt()).toChar()),
            null,
            method,
            authCookie
        )
    }

    /**
     * Works like sendRequest, but forwards body and uses a different fixed content type. authToken
     * lands in the same executeRequest slot that sendRequest fills with its cookie.
     */
    @Throws(ApiException2::class)
    override fun sendRequestWithToken(
        url: String,
        body: String?,
        method: FilterConfig.HttpMethod,
        authToken: String?,
    ): ApiResponse {
        return executeRequest(
            url,
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed749.toInt()).toChar(),
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506e).toChar()),
            body,
            method,
            authToken
        )
    }

    /**
     * Evaluates the response status and URL only; nothing is written out.
     */
    private fun logResponse(url: URL, status: Int, body: String?) {
        // The branch depends only on ApiResponse.isFailureStatus; neither branch reads body.
        if (ApiResponse.isFailureStatus(status)) {
            Integer.valueOf(status)
            url.toString()
        } else {
            url.toString()
            Integer.valueOf(status)
        }
    }

    /**
     * Evaluates the request method and the body with sensitive fields removed; nothing is written out.
     */
    private fun logRequest(url: String, body: String?, method: FilterConfig.HttpMethod) {
        // Because this runs for every request, any body that names a sensitive property is parsed
        // by Gson once per call.
        method.name
        redactSensitiveFields(body)
    }

    /**
     * Removes accessToken and pushId from the nested object of a JSON body that mentions them.
     * Returns null when such a body can't be parsed.
     */
    private fun redactSensitiveFields(jsonBody: String?): String? {
        if (jsonBody == null) return null
        
        // The check is a case-insensitive substring test on the raw text. A body that contains
        // either property name anywhere, even inside a value, goes down the parsing path. A body
        // with neither name is returned unchanged.
        val hasSensitiveTokens = jsonBody.contains(EndpointApiProperty.ACCESS_TOKEN.toString(), ignoreCase = true) ||
                                  jsonBody.contains(EndpointApiProperty.PUSH_ID.toString(), ignoreCase = true)
        
        if (hasSensitiveTokens) {
            return try {
                // fromJson throws on malformed text, and asJsonObject throws when the JSON is not
                // an object, such as an array. Both go to the catch, and the method returns null.
                val jsonObject = Gson().fromJson(jsonBody, JsonElement::class.java).asJsonObject
                // Only the member under one fixed computed key is cleaned; the same names at the
                // top level or in other objects are kept. If the key is absent, get returns null
                // and nothing is removed. If the key holds a non-object value, asJsonObject throws
                // and the result is null.
                val nestedElement = jsonObject.get(
                    u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0509c).toChar(),
                        (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed717.toInt()).toChar(),
                        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506d).toChar())
                )
                redactSensitiveKeys(nestedElement?.asJsonObject)
                // Serializes the changed tree, so the result is Gson's compact form rather than
                // the caller's original spacing.
                jsonObject.toString()
            } catch (e: Exception) {
                null
            }
        }
        
        return jsonBody
    }
    
    /**
     * Removes the accessToken and pushId keys from the given JSON object.
     */
    private fun redactSensitiveKeys(jsonObject: JsonObject?) {
        if (jsonObject == null) return
        
        val fieldsToRemove = listOf(EndpointApiProperty.ACCESS_TOKEN.toString(), EndpointApiProperty.PUSH_ID.toString())
        
        // Keys are removed by exact, case-sensitive match. The earlier text check ignored case, so
        // a key that differs only in case stays in place.
        for (field in fieldsToRemove) {
            if (jsonObject.has(field)) {
                jsonObject.remove(field)
            }
        }
    }

    /**
     * Prepares but does not send the request. Both headers added first carry contentType. Then the
     * body rule is applied, and at most one authorization-style header is added.
     */
    private fun buildCall(
        method: FilterConfig.HttpMethod,
        url: URL,
        contentType: String,
        body: String?,
        authToken: String?,
    ): Call {
        val reqBuilder = Request.Builder()
            .url(url)
            .addHeader(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0500e).toChar(),
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aad.toInt()).toChar()),
                contentType
            )
            .addHeader(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05067).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d050ab).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506c).toChar()),
                contentType
            )

        // GET never gets a body, and no method gets one when body is null. OkHttp's
        // Request.Builder.method throws for a null body on methods that require one, such as POST
        // or PUT. executeRequest then rethrows that error as ApiException2.
        val requestBody = when {
            method == FilterConfig.HttpMethod.GET || body == null -> null
            else -> {
                // A non-empty body whose contentType equals one fixed computed string is sent as
                // DEFAULT_MEDIA_TYPE. Any other body uses contentType parsed as is. An unparsable
                // value gives null, and the body then carries no media type.
                val mediaType = when {
                    body.isNotEmpty() && contentType == u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60ad).toChar(),
                        (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ad.toInt()).toChar()) -> DEFAULT_MEDIA_TYPE
                    else -> contentType.toMediaTypeOrNull()
                }
                body.toRequestBody(mediaType)
            }
        }

        reqBuilder.method(method.name, requestBody)

        // An explicit token takes priority. The URL's user info is used only when authToken is
        // null. When neither exists, no header is added.
        if (authToken != null) {
            reqBuilder.addHeader(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed796.toInt()).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed781.toInt()).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ac.toInt()).toChar()),
                authToken
            )
        } else if (url.userInfo != null) {
            // userInfo is the text before '@' in the URL, for example user:pass. It is encoded
            // with CHARSET and then Base64, decoded back into a string with the same charset, and
            // appended to a fixed prefix.
            val credentials = Base64.encode(url.userInfo.toByteArray(CHARSET))
            val prefix = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60f3).toChar(),
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed719.toInt()).toChar(),
                (0xfcf45aaa.toInt() xor u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477()).toChar())
            reqBuilder.addHeader(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed752.toInt()).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d050bd).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506b).toChar()),
                prefix + String(credentials, CHARSET)
            )
        }

        val request = reqBuilder.build()
        // newCall only prepares the call; nothing reaches the network until execute in
        // executeRequest.
        return httpClient.newCall(request)
    }

    @Throws(IOException::class, ApiException2::class)
    private fun parseResponse(response: Response, url: URL): ApiResponse {
        val status = response.code
        // string() reads the whole body into memory; a missing body gives null.
        val body = response.body?.string()
        logResponse(url, status, body)
        // Only 503 becomes an exception. Every other status, including other 4xx and 5xx codes, is
        // returned inside ApiResponse together with its body.
        return when (status) {
            503 -> throw ApiException2(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a1d.toInt()).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7a8.toInt()).toChar())
            )
            else -> ApiResponse(status, body)
        }
    }

    /**
     * Any Exception from URL parsing, call building, network I/O or parseResponse is rethrown as
     * ApiException2, carrying the original message and the original exception as its cause.
     */
    @Throws(ApiException2::class)
    override fun executeRequest(
        url: String,
        contentType: String,
        body: String?,
        method: FilterConfig.HttpMethod,
        authCookie: String?
    ): ApiResponse {
        // Runs before the URL is parsed, so it also happens for requests that then fail.
        logRequest(url, body, method)
        
        return try {
            // A malformed url throws here, before any network activity.
            val urlObject = URL(url)
            val call = buildCall(method, urlObject, contentType, body, authCookie)
            val response = call.execute()
            parseResponse(response, urlObject)
        } catch (e: Exception) {
            throw ApiException2(e.message, e)
        }
    }

    @Throws(ApiException2::class)
    override fun deferRequest(
        url: String,
        method: FilterConfig.HttpMethod,
        authCookie: String?,
    ): () -> ApiResponse {
        // The result is typed as a function producing ApiResponse, so the caller decides when to
        // invoke it.
        return PendingRequest(this, url, method, authCookie)
    }

    companion object {
        /**
         * Defaults for the constructor's timeout parameters, in milliseconds.
         */
        const val CONNECT_TIMEOUT_MS = 6000
        const val WRITE_TIMEOUT_MS = 5000
        const val READ_TIMEOUT_MS = 15000

        @JvmField
        val DEFAULT_STRING_VALUE: String = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60ac).toChar(),
            (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed70f.toInt()).toChar(),
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60bd).toChar())
        
        /**
         * buildCall uses this charset both to encode the user info and to turn the Base64 bytes
         * back into text.
         */
        private val CHARSET = Charset.forName(
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60b7).toChar(),
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506f).toChar())
        )
        /**
         * toMediaTypeOrNull gives null instead of throwing when the string is not a valid media
         * type. buildCall uses it only for non-empty bodies with one particular contentType.
         */
        private val DEFAULT_MEDIA_TYPE = (
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a82.toInt()).toChar(),
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60ba).toChar())
        ).toMediaTypeOrNull()
    }
}
