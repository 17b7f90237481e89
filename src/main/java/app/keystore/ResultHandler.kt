package app.keystore

/**
 * Delivers a job's [CallResult] where it is run.
 */
class ResultHandler(private val result: CallResult) : Runnable {
    override fun run() = result.deliver()
}
