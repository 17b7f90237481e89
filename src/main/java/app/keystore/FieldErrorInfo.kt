/*
 * Builds a KeyedError of the field type that holds the given list of fields and a name under two
 * keyed entries.
 */
package app.keystore

public class FieldErrorInfo(
    fields: List<String>,
    name: String
) : KeyedError(
    ErrorConstants.ErrorKeys.FIELD_TYPE,
    StringDecoder.decodeB("", (CharKeyC.nextInt() xor 0xb86ed7d1.toInt()).toChar(), (CharKeyC.nextInt() xor 0xb86ed7a5.toInt()).toChar()) to fields,
    StringDecoder.decodeA("", (CharKeyC.nextInt() xor 0xb86ed7d6.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d05037).toChar(), (XorKeySourceC.nextInt() xor 0xfcf45aa8.toInt()).toChar()) to name
) {

    public companion object {
        @JvmField
        public val FIELD_NAME_KEY: String = StringDecoder.decodeB("", (XorKeySourceC.nextInt() xor 0xfcf45a3c.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d0506b).toChar())
    }
}
