package app.keystore

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the SDK's jobs one at a time on a worker thread and delivers their results on the main
 * thread. Busy while a job waits or runs.
 */
class TaskRunner(
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
) {
    private val running = AtomicInteger()

    fun isBusy(): Boolean = running.get() > 0

    fun enqueue(job: Job) {
        running.incrementAndGet()
        executor.execute { deliver(run(job)) }
    }

    /** Runs the job on the calling thread, then delivers its result on the main thread. */
    fun runNow(job: Job) {
        running.incrementAndGet()
        deliver(run(job))
    }

    private fun run(job: Job): CallResult? =
        try {
            job.prepare()
        } finally {
            running.decrementAndGet()
        }

    private fun deliver(result: CallResult?) {
        if (result != null) {
            mainHandler.post(ResultHandler(result))
        }
    }
}

private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool()

/** Runs a task on a worker thread of its own (the network reader's opening). */
fun executeAsync(task: () -> Unit) {
    asyncExecutor.execute(task)
}
