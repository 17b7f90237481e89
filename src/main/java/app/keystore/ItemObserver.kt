package app.keystore

/** Sees each statistics item on its way and hands it on (or drops it: null). Written from `ErrorReporter`. */
interface ItemObserver<T> {
    fun mapItem(item: T): T?
}
