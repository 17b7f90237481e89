/*
 * Blocks the calling thread until the given permits are acquired, then submits an AcquireCallback
 * for this task to the session's executor.
 */
package app.keystore

import java.util.concurrent.Semaphore

class SemaphoreTask(
    val session: Session,
    val semaphore: Semaphore,
    val permits: Int,
    val onAcquired: () -> Unit,
) : () -> Unit {

    fun runWithPermit() {
        semaphore.acquire(permits)
        session.executor.execute(AcquireCallback(this))
    }

    override operator fun invoke() = runWithPermit()
}
