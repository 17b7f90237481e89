/*
 * Defines a keyed error of the default type whose defaults map holds a single entry, a decoded key
 * mapped to -1.
 */
package app.keystore

class ErrorDefaults : KeyedError(ErrorConstants.Type.DEFAULT) {

    /**
     * The getter builds a new map on each read, using the key the companion has cached.
     */
    override val defaults: Map<String, Number>
        get() = mapOf(keyValue() to -1)

    companion object {

        // Decoded twice; only the second value is kept.
        private val key = StringDecoder.decodePair(
            "",
            (GammaSeed.value() xor 0xfcf45a95.toInt()).toChar(),
            (AlphaSeed.value() xor 0xb86ed7ae.toInt()).toChar()
        ).let {
            StringDecoder.decodePair(
                "",
                (BetaSeed.value() xor 0x58d05016).toChar(),
                (AlphaSeed.value() xor 0xb86ed7ac.toInt()).toChar()
            )
        }

        // Returns the string computed once when the companion object is initialised.
        fun keyValue(): String = key
    }
}
