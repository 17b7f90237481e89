package app.keystore

/**
 * The SDK's BLE work queue: one thread that runs the tasks posted to it, in order, some delayed.
 */
interface TaskQueue {

    fun enqueue(task: Runnable)

    /** Runs the task before the ones already waiting. */
    fun enqueueFirst(task: Runnable)

    /** Runs the task after the given delay. */
    fun pollTask(task: Runnable, delayMs: Long)

    /** Drops the task if it is still waiting. */
    fun discardTask(task: Runnable)

    fun quit()
}
