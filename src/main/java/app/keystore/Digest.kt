package app.keystore

import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64

/** SHA-256 over the bytes of every entry, returned as Base64. */
@JvmOverloads
fun <K, V> Map<K, V>.digest(
    toByteArray: (Map.Entry<K, V>) -> ByteArray = Map.Entry<K, V>::toByteArray
): String {
    val digest = SHA256Digest()
    this.forEach {
        val array = toByteArray(it)
        digest.update(array, 0, array.size)
    }
    val hash = ByteArray(digest.digestSize).also { digest.doFinal(it, 0) }
    return Base64.toBase64String(hash)
}

@JvmOverloads
fun <T> join(sep: CharSequence, list: Iterable<T>, toString: (T) -> String = { it.toString() }): String =
    list.joinToString(separator = sep, transform = toString)

/** An entry's bytes for the digest: its key's text and its value's, in UTF-8. */
fun <K, V> Map.Entry<K, V>.toByteArray(): ByteArray = (key.toString() + value.toString()).toByteArray(Charsets.UTF_8)
