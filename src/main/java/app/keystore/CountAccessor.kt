/*
 * Wraps a BeaconCache as a function passing each threshold to evictStale.
 */
package app.keystore

class CountAccessor(private val receiver: BeaconCache<*>) : (Long) -> Unit {
    override fun invoke(timeoutThreshold: Long) = receiver::evictStale.invoke(timeoutThreshold)
}
