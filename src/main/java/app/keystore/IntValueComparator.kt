/*
 * Sorts ReaderDevice items by record rank, highest rank first.
 */
package app.keystore

class IntValueComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues((p1 as ReaderDevice).record.rank(), (p0 as ReaderDevice).record.rank())
    }
}
