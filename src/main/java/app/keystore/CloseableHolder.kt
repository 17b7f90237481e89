package app.keystore

import java.io.Closeable

/** Closes [target] by [closer] (`useHolder` in CollectionUtils). Written from its callers. */
class CloseableHolder<T>(private val target: T, private val closer: T.() -> Any?) : Closeable {
    override fun close() {
        target.closer()
    }
}
