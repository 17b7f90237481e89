/*
 * Adapts a no-argument Kotlin lambda into a Runnable that runs it.
 */
package app.keystore

class DeferredRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action.invoke()
}
