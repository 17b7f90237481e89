/*
 * Builds a KeyedError of the error type that carries three keyed entries: an error code, a name
 * and a detail value.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

public class ErrorInfo : KeyedError {
    /**
     * With no internal code given, the name entry holds the integer 0, not a string.
     */
    public constructor(
        errorCode: Int,
        detail: Int
    ) : super(
        ErrorConstants.ErrorKeys.ERROR_TYPE,
        KEY_ERROR_CODE to errorCode,
        KEY_ERROR_NAME to 0,
        KEY_ERROR_DETAIL to detail
    )

    /**
     * The name entry takes the enum constant's name, so renaming a constant changes the reported
     * value.
     */
    public constructor(
        errorCode: Int,
        code: InternalErrorCode,
        detail: Int
    ) : super(
        ErrorConstants.ErrorKeys.ERROR_TYPE,
        KEY_ERROR_CODE to errorCode,
        KEY_ERROR_NAME to code.name,
        KEY_ERROR_DETAIL to detail
    )

    /**
     * Each entry key is built once, when the companion is first loaded, from a StringDecoder call
     * over fixed characters.
     */
    public companion object {
        private val KEY_ERROR_CODE = StringDecoder.decodeA("", (XorKeySourceB.nextInt() xor 0x58d0504a).toChar(), (CharKeyC.nextInt() xor 0xb86ed7d4.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d0506f).toChar())
        private val KEY_ERROR_NAME = StringDecoder.decodeB("", (CharKeyB.nextInt() xor 0xe5c605e).toChar(), (CharKeyB.nextInt() xor 0xe5c60b1).toChar())
        private val KEY_ERROR_DETAIL = StringDecoder.decodeA("", (XorKeySourceB.nextInt() xor 0x58d05093).toChar(), (XorKeySourceC.nextInt() xor 0xfcf45ad0.toInt()).toChar(), (CharKeyC.nextInt() xor 0xb86ed7ad.toInt()).toChar())
    }
}
