/*
 * Small helpers for null checks, validation, closing resources and hashing. Most validators take a
 * failure lambda returning Nothing, so a failed check must throw or otherwise exit. On success,
 * smart casts hand back the value as non-null. The session and holder helpers run a block inside
 * Kotlin's use, and sha256Base64 folds many byte arrays into one Base64-encoded SHA-256 digest.
 */
package app.keystore

import java.io.Closeable
import java.io.IOException
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64

fun <T : Any, U : Any> pairIfMatch(
    a: T?,
    b: U?,
    predicate: (T, U) -> Boolean = { _, _ -> true },
    onFailure: () -> Nothing,
): Pair<T, U> {
    // Each elvis calls a Nothing-returning lambda, which smart-casts a and b to non-null for the
    // predicate.
    a ?: onFailure()
    b ?: onFailure()
    return if (predicate(a, b)) Pair(a, b) else onFailure()
}

fun requireOrElse(predicate: () -> Boolean, lazyDefault: () -> Nothing): Boolean {
    val result = predicate()
    if (result)
        return result
    lazyDefault()
}

fun CharSequence?.isNullOrEmpty(): Boolean = this == null || this.length == 0

fun <T : Any> T?.requireMatch(predicate: T.() -> Boolean = { true }, onFailure: () -> Nothing): T {
    this ?: onFailure()
    return if (predicate()) this else onFailure()
}

@Throws(IOException::class)
fun Closeable?.closeIfPresent() = this?.close()

/**
 * The loop stops as soon as next yields null or operation returns null; returning Unit keeps it
 * going.
 */
fun <T : Any> loopUntilNull(next: () -> T?, operation: (T) -> Unit?) {
    while (true) {
        val current = next() ?: break
        operation(current) ?: break
    }
}

val Any?.isNotNull: Boolean get() = this != null

fun <T : Any> requireValidated(value: T?, check: T.() -> Boolean = { true }, onError: () -> Nothing): T {
    value ?: return onError()

    return if (value.check()) {
        value
    } else {
        onError()
    }
}

// A Boolean must be true; any other value must be an instance of the reified type.
inline fun <reified T> T.requireTrueOrAny(default: () -> Nothing): T {
    return when (this) {
        is Boolean -> (if (this) this else default()) as T
        is T -> this
        else -> default()
    }
}

fun <T> T.singletonList(): Iterable<T> = this.let { listOf(it) }

val Any?.isNull: Boolean get() = this == null

fun Any.typeSimpleName(): String = this.javaClass.simpleName

fun <T> T.isIn(vararg others: T): Boolean = others.contains(this)

/**
 * use closes the session after operation runs, even when it throws, and passes back its result.
 */
internal inline fun <T> useSession(crossinline operation: ResourceSession.() -> T): T {
    val receiver = ResourceSession()
    return receiver.use { it.operation() }
}

fun Boolean.requireFlag(onError: () -> Nothing): Boolean {
    return if (this) this else onError()
}

inline fun <reified T : Any> simpleClassName(): String = T::class.java.simpleName

fun <T, R> T.useHolder(closeHolder: T.() -> Any?, operation: T.() -> R): R {
    return CloseableHolder(this, closeHolder).use { operation() }
}

/**
 * Items are hashed as one concatenated stream in iteration order. So ["ab"] and ["a","b"] give the
 * same digest, reordering changes it, and an empty iterable gives the hash of empty input.
 */
inline fun <T> Iterable<T>.sha256Base64(transform: (T) -> ByteArray): String {
    val digest = SHA256Digest()
    for (item in this) {
        val bytes = transform(item)
        digest.update(bytes, 0, bytes.size)
    }
    val result = ByteArray(digest.digestSize)
    digest.doFinal(result, 0)
    return Base64.toBase64String(result)
}
