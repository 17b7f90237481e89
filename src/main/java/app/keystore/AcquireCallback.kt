package app.keystore

/**
 * Runs a [SemaphoreTask]'s action once its permits are acquired.
 */
class AcquireCallback(private val task: SemaphoreTask) : Runnable {
    override fun run() = task.onAcquired()
}
