/*
 * Turns a map entry into the UTF-8 bytes of its key followed by its value.
 */
package app.keystore

import kotlin.text.Charsets

internal object EntryToBytes : (MutableMap.MutableEntry<*, *>) -> ByteArray {
    override fun invoke(entry: MutableMap.MutableEntry<*, *>): ByteArray {
        return "${entry.key}${entry.value}".toByteArray(Charsets.UTF_8)
    }
}
