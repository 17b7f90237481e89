/*
 * Collects Closeables through attach, which returns its argument so a resource can be registered
 * inline, and closes them all together.
 */
package app.keystore

import java.io.Closeable

internal class ResourceSession : Closeable {
    private val closeables: MutableList<Closeable> = mutableListOf<Closeable>()

    // Closes in reverse order of registration and rethrows the first failure.
    override fun close() {
        var throwable: Throwable? = null
        for (closeable in closeables.asReversed()) {
            try {
                closeable.close()
            } catch (e: Throwable) {
                // Later failures are dropped, not added as suppressed, and closing continues past
                // each one.
                throwable = throwable ?: e
            }
        }
        throwable?.let { throw it }
    }

    fun <T : Closeable> attach(closeable: T): T {
        closeables.add(closeable)
        return closeable
    }
}
