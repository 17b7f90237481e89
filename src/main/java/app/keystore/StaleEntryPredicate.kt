package app.keystore

/**
 * Drops a cache's readers that were last seen before the given time less the scan timeout.
 */
class StaleEntryPredicate<T : ReaderDevice>(private val cache: BeaconCache<T>) : (Long) -> Unit {
    override fun invoke(latestTimestamp: Long) = cache.evictStale(latestTimestamp)
}
