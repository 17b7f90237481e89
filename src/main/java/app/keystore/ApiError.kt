/*
 * Builds API_ERROR reports as a KeyedError carrying two entries: a caller-supplied integer under
 * countKey and an error code under codeKey.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class ApiError : KeyedError {
    companion object {
private var countKey = StringDecoder.decodeA("", (CharKeyB.nextInt() xor 0xe5c60e9.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d0500a.toInt()).toChar(), (CharKeyC.nextInt() xor 0xb86ed7a9.toInt()).toChar())
private var codeKey = StringDecoder.decodeA("", (CharKeyC.nextInt() xor 0xb86ed7b2.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d0503d.toInt()).toChar(), (XorKeySourceC.nextInt() xor 0xfcf45aaf.toInt()).toChar())

/**
 * The init block runs after both property initializers and replaces their values, so these are the
 * keys every instance uses.
 */
init {
    countKey = StringDecoder.decodeA("", (CharKeyC.nextInt() xor 0xb86ed714.toInt()).toChar(), (CharKeyB.nextInt() xor 0xe5c604f.toInt()).toChar(), (CharKeyC.nextInt() xor 0xb86ed7af.toInt()).toChar())
    codeKey = StringDecoder.decodeB("", (CharKeyB.nextInt() xor 0xe5c60aa.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d0506b.toInt()).toChar())
}
}

constructor(i: Int) : super(
        ErrorConstants.Type.API_ERROR, Pair(countKey, i), Pair(codeKey, 0))

/**
 * Stores the code's name instead of the 0 that the one-argument constructor puts under codeKey.
 */
constructor(i: Int, code: InternalErrorCode)
: super(ErrorConstants.Type.API_ERROR, Pair(countKey, i), Pair(codeKey, code.name))
}
