/*
 * Builds a KeyedError of type ErrorConstants.ErrorKeys.ERROR_TYPE with two keyed entries: an
 * integer error type, then either 0 or the name of an InternalErrorCode. Both keys are companion
 * values, set once when the class is loaded and shared by every instance.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class ErrorInfo2 : KeyedError {
    companion object {
        private var errorCodeKey = StringDecoder.decodeChars(
            "",
            (XorShift128Plus.nextInt() xor 0xe5c60b0).toChar(),
            (Xoroshiro128Plus.nextInt() xor 0xfcf45a61.toInt()).toChar(),
            (Xoroshiro128Plus.nextInt() xor 0xfcf45aa8.toInt()).toChar()
        )
        private var errorNameKey =
            StringDecoder.decodeChars(
                "",
                (Xoroshiro128Plus.nextInt() xor 0xfcf45a56.toInt()).toChar(),
                (XorShift128Plus.nextInt() xor 0xe5c60c1).toChar(),
                (SplitMix64.nextInt() xor 0x58d0506e).toChar()
            )

        // The initial keys are replaced by these
        init {
            // Property initializers run before this block in declaration order, so constructors
            // only ever see these later values.
            errorCodeKey = StringDecoder.decodeChars2(
                "",
                (SplitMix64.nextInt() xor 0x58d050d0).toChar(),
                (Xoroshiro128Plus.nextInt() xor 0xfcf45aaf.toInt()).toChar()
            )
            errorNameKey = StringDecoder.decodeChars(
                "",
                (Random.nextInt() xor 0xb86ed716.toInt()).toChar(),
                (SplitMix64.nextInt() xor 0x58d050b8).toChar(),
                (XorShift128Plus.nextInt() xor 0xe5c60b9).toChar()
            )
        }
    }

    /**
     * With no InternalErrorCode the second entry holds the integer 0, while the other constructor
     * puts a String there.
     */
    constructor(errorType: Int) : super(
        ErrorConstants.ErrorKeys.ERROR_TYPE,
        Pair(errorCodeKey, errorType),
        Pair(errorNameKey, 0)
    )

    constructor(errorType: Int, errorCode: InternalErrorCode) : super(
        ErrorConstants.ErrorKeys.ERROR_TYPE,
        Pair(errorCodeKey, errorType),
        Pair(errorNameKey, errorCode.name)
    )
}
