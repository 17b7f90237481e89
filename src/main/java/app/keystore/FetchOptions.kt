/*
 * Handles a Throwable by only reading EventStatisticsFilter.logger.
 */
package app.keystore

internal object FetchOptions : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        EventStatisticsFilter.logger
    }
}
