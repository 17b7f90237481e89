/*
 * Callback that does nothing when the map is empty. Otherwise it reflectively calls a static
 * no-argument method and passes the method's Long result to onResult. The class and method names
 * are assembled at runtime, and the map is only checked for emptiness.
 */
package app.keystore

import java.lang.reflect.InvocationTargetException

class ReflectiveValueTask<T>(val map: MutableMap<String, T>, val onResult: (Long) -> Unit) : Callback<Void> {
    override fun accept(v: Void?) {
        if (!map.isEmpty()) {
            val onResult = onResult
            // Looks up a static no-argument method by its encoded class and method names
            val method = Class.forName(StringDecoder.decode(
                "",
                (CharKeyProvider.key() xor 0x58d050ad.toInt()).toChar(),
                (CharKeyProvider.key() xor 0x58d050bb.toInt()).toChar(),
                (CharKeyProvider.key() xor 0x58d0506a.toInt()).toChar()
            )).getMethod(
                StringDecoder.decode(
                    "",
                    (CharMaskProvider.mask() xor 0xfcf45aae.toInt()).toChar(),
                    (CharKeyProvider.key() xor 0x58d05076.toInt()).toChar(),
                    (CharKeyProvider.key() xor 0x58d0506f.toInt()).toChar()
                )
            )
            // Uses an empty argument array because the looked-up method takes no parameters.
            val os = arrayOfNulls<Any>(0)
            val o: Any?
            try {
                o = method.invoke(null, *os)
            } catch (e: InvocationTargetException) {
                // Rethrows the invoked method's own exception instead of the reflection wrapper.
                throw e.cause!!
            }
            // Throws if the method returns null or a non-Long value.
            onResult(o as Long)
        }
    }
}
