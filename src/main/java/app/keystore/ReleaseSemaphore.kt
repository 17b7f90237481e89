/*
 * A callable that releases one permit on the wrapped semaphore each time it is invoked.
 */
package app.keystore

import java.util.concurrent.Semaphore

internal class ReleaseSemaphore(
    @JvmField val semaphore: Semaphore
) : () -> Unit {
    override fun invoke() {
        semaphore.release()
    }
}
