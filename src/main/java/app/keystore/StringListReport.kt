/*
 * Wraps a list of strings as a single-entry keyed error of the string-list type.
 */
package app.keystore

class StringListReport(list: List<String>) : KeyedError(
    ErrorConstants.Type.STRING_LIST_TYPE,
    StringDecoder.decode("", (KeyMasks.value() xor 0xfcf45a49.toInt()).toChar(), (CharMasks.value() xor 0x58d05064).toChar()) to list
) {
    companion object {
        @JvmField
        val LIST_KEY = StringDecoder.decode("", (KeyMasks.value() xor 0xfcf45af4.toInt()).toChar(), (CipherKeys.value() xor 0xe5c60be).toChar())
    }
}
