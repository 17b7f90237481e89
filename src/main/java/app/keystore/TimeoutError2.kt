/*
 * Builds TIMEOUT_ERROR reports holding one integer under the companion's key.
 */
package app.keystore

internal class TimeoutError2(i: Int) : KeyedError(ErrorConstants.Type.TIMEOUT_ERROR, (key to i)) {
    companion object {
var key: String = StringDecoder.decodeA("", (XorKeySourceC.nextInt() xor 0xfcf45abb.toInt()).toChar(), (XorKeySourceC.nextInt() xor 0xfcf45ad6.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d0506b.toInt()).toChar())
    private set

/**
 * Overrides the initializer's value before any constructor reads key.
 */
init {
    key = StringDecoder.decodeB("", (XorKeySourceC.nextInt() xor 0xfcf45ab4.toInt()).toChar(), (CharKeyB.nextInt() xor 0xe5c60bf.toInt()).toChar())
}}}
