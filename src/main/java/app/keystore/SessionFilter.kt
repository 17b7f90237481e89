/*
 * A channel predicate object whose check returns false for any channel.
 */
package app.keystore

object SessionFilter : (Channel) -> Boolean {
    override fun invoke(channel: Channel): Boolean = accepts(channel)

    fun accepts(channel: Channel): Boolean = false
}
