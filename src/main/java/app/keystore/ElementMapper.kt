/*
 * Adapts a per-item mapper into an EventFilter: filter runs mapItem on each event in order and
 * keeps only the non-null results.
 */
package app.keystore

interface ElementMapper : EventFilter {

    public fun mapItem(item: ErrorConstants): ErrorConstants?

    override fun filter(events: Iterable<ErrorConstants>): List<ErrorConstants> {
        val list = ArrayList<ErrorConstants>()
        for (item in events) {
            val t = mapItem(item)
            if (t != null) list.add(t)
        }
        return list
    }
}
