package app.keystore

interface ElementMapper : EventFilter {

    public fun mapItem(item: ApduResult): ApduResult?

    public fun mapAll(items: Iterable<ApduResult>): List<ApduResult> {
        val list = ArrayList<ApduResult>()
        for (item in items) {
            val t = mapItem(item)
            if (t != null) list.add(t)
        }
        return list
    }
}
