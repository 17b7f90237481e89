/*
 * Builds KeyedError values from a numeric code and status: the companion turns the status into a
 * ConfigCode and supplies the two entry keys, one for the code and one for the error name.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

public class ErrorResponse : KeyedError {
    constructor(code: Int, status: Int, errorCode: InternalErrorCode) :
        super(create(status), codeKey to code, nameKey to errorCode.name)

    /**
     * Without an InternalErrorCode, the name entry holds the integer 0 instead of a name.
     */
    constructor(code: Int, status: Int) :
        super(create(status), codeKey to code, nameKey to 0)

    public companion object ErrorResponseFactory {
        private val codeKey = StringDecoder.decodeWithThreeKeys("",
            (XorKeyB86E.value() xor 0xb86ed733.toInt()).toChar(),
            (XorKeyB86E.value() xor 0xb86ed7a0.toInt()).toChar(),
            (XorKey0E5C.value() xor 0xe5c60bf).toChar())
        private val nameKey = StringDecoder.decodeWithTwoKeys("",
            (XorKeyFCF4.value() xor 0xfcf45a62.toInt()).toChar(),
            (XorKey58D0.value() xor 0x58d05065).toChar())

        // Values above this map to OUT_OF_RANGE
        private val maxCode = 2

        // Any status above maxCode, such as 3, gives OUT_OF_RANGE; any other status, including a
        // negative one, such as 1, goes to ConfigCode.of with a prefix built by StringDecoder
        // followed by the status digits, so 1 gives that prefix plus "1".
        private fun create(code: Int): ErrorConstants.ConfigCode {
            return when {
                code > maxCode -> ErrorConstants.ConfigCode.OUT_OF_RANGE
                else -> ErrorConstants.ConfigCode.of("${StringDecoder.decodeWithThreeKeys("",
                    (XorKeyB86E.value() xor 0xb86ed700.toInt()).toChar(),
                    (XorKey0E5C.value() xor 0xe5c60c5).toChar(),
                    (XorKey58D0.value() xor 0x58d0506e).toChar())}$code")
            }
        }
    }
}
