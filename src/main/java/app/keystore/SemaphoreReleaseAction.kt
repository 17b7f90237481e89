/*
 * Function object that releases one permit on the given semaphore when invoked.
 */
package app.keystore

import java.util.concurrent.Semaphore

class SemaphoreReleaseAction(private val semaphore: Semaphore) : () -> Unit {
    override fun invoke() = semaphore.release()
}
