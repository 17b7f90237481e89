/*
 * Carries one elapsed-time measurement as a KeyedError of type ELAPSED_TIME, handing the
 * superclass three label and value pairs: a label joined with the name, a label with the token,
 * and a label with the elapsed value. Each label is computed at construction from the seed objects
 * through StringDecoder, so it is rebuilt for every instance. toString prints the same three
 * values between separators that are computed the same way.
 */
package app.keystore

/**
 * The pairs go to the superclass through a spread array, in the order name, token, elapsed. Only
 * the first value is a string built by concatenation, so a name of "x" becomes the label followed
 * by "x". The token and the elapsed value are passed unchanged, and elapsed stays a Long.
 */
class ElapsedEvent(private val name: String, private val token: String, private val elapsed: Long)
    : KeyedError(ErrorConstants.Type.ELAPSED_TIME, *arrayOf(
            Pair(StringDecoder.decodeThreeChars("",
                    (PrimarySeed.value() xor 0x58d050cc).toChar(),
                    (TertiarySeed.value() xor 0xb86ed724.toInt()).toChar(),
                    (TertiarySeed.value() xor 0xb86ed7a9.toInt()).toChar()),
                    StringDecoder.decodeThreeChars("",
                            (QuaternarySeed.value() xor 0xe5c6072).toChar(),
                            (SecondarySeed.value() xor 0xfcf45a1c.toInt()).toChar(),
                            (QuaternarySeed.value() xor 0xe5c60bd).toChar()) + name),
            Pair(StringDecoder.decodeTwoChars("",
                    (TertiarySeed.value() xor 0xb86ed720.toInt()).toChar(),
                    (SecondarySeed.value() xor 0xfcf45aad.toInt()).toChar()),
                    token),
            Pair(StringDecoder.decodeThreeChars("",
                    (SecondarySeed.value() xor 0xfcf45aa3.toInt()).toChar(),
                    (TertiarySeed.value() xor 0xb86ed7b7.toInt()).toChar(),
                    (QuaternarySeed.value() xor 0xe5c60b8).toChar()),
                    elapsed))) {

    companion object {
        @JvmField
        val FIELD_A = StringDecoder.decodeThreeChars("",
                (PrimarySeed.value() xor 0x58d050ce).toChar(),
                (SecondarySeed.value() xor 0xfcf45a64.toInt()).toChar(),
                (PrimarySeed.value() xor 0x58d0506d).toChar())

        @JvmField
        val FIELD_B = StringDecoder.decodeThreeChars("",
                (PrimarySeed.value() xor 0x58d0507b).toChar(),
                (PrimarySeed.value() xor 0x58d0509f).toChar(),
                (TertiarySeed.value() xor 0xb86ed7ac.toInt()).toChar())

        @JvmField
        val FIELD_C = StringDecoder.decodeTwoChars("",
                (SecondarySeed.value() xor 0xfcf45a5f.toInt()).toChar(),
                (SecondarySeed.value() xor 0xfcf45aad.toInt()).toChar())
    }

    /**
     * Joins a separator, name, separator, token, separator and elapsed into one line. Elapsed is
     * appended through the usual Long-to-string conversion, so 1500 prints as 1500.
     */
    override fun toString(): String {
        return StringDecoder.decodeTwoChars("",
                (PrimarySeed.value() xor 0x58d05087).toChar(),
                (TertiarySeed.value() xor 0xb86ed7a9.toInt()).toChar()) + name +
                StringDecoder.decodeTwoChars("",
                        (SecondarySeed.value() xor 0xfcf45afb.toInt()).toChar(),
                        (PrimarySeed.value() xor 0x58d0506c).toChar()) + token +
                StringDecoder.decodeThreeChars("",
                        (TertiarySeed.value() xor 0xb86ed712.toInt()).toChar(),
                        (PrimarySeed.value() xor 0x58d050a5).toChar(),
                        (TertiarySeed.value() xor 0xb86ed7a8.toInt()).toChar()) + elapsed
    }
}
