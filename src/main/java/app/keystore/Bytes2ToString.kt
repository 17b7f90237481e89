/*
 * Supplies a Bytes2's string form lazily, whenever the function is invoked.
 */
package app.keystore

internal class Bytes2ToString(private val source: Bytes2) : Function0<String> {
    override fun invoke(): String = source.toString()
}
