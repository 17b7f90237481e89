/*
 * Builds an API-type keyed error from an optional ApiException and an optional hash. The detail
 * entry is a decoded prefix, the hash and a decoded suffix when a hash is given, followed by the
 * exception's report text. The error-code entry holds the name of the exception's error code. A
 * null exception or a null code gives empty strings instead.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.util.Collections

class ApiErrorReport @JvmOverloads constructor(
    e: ApiException?,
    errorHash: Int? = null
) : KeyedError(
    ErrorConstants.Type.API_TYPE,
    // Detail: optional hash prefix followed by the exception text
    DETAIL_KEY to StringBuilder()
        .append(if (errorHash == null) "" else StringDecoder.decode("", (CharMasks.value() xor 0x58d0503e).toChar(), (KeyMasks.value() xor 0xfcf45aad.toInt()).toChar()) + errorHash + StringDecoder.decode("", (KeyMasks.value() xor 0xfcf45a4d.toInt()).toChar(), (CipherKeys.value() xor 0xe5c60b0).toChar()))
        .append(e?.toReportString() ?: "")
        .toString(),
    ERROR_CODE_KEY to (e?.getErrorCode()?.name ?: "")
) {
    companion object {
        private var ERROR_CODE_KEY = StringDecoder.decode("", (CharMasks.value() xor 0x58d05066).toChar(), (CipherKeys.value() xor 0xe5c60ba).toChar())
        private var DETAIL_KEY = StringDecoder.decode("", (XorSeeds.value() xor 0xb86ed74e.toInt()).toChar(), (CipherKeys.value() xor 0xe5c60b8).toChar())
        private var DEFAULT_KEY = StringDecoder.decode("", (CipherKeys.value() xor 0xe5c60ff).toChar(), (XorSeeds.value() xor 0xb86ed7ab.toInt()).toChar())
    }

        /**
         * Each report has exactly one default, DEFAULT_KEY mapped to 1, and a new map is built on
         * every read.
         */
        override val defaults: Map<String, Number>
            get() = Collections.singletonMap<String, Number>(DEFAULT_KEY, 1)
}
