package app.keystore

/**
 * Jobs run one after the other: the first that fails ends the batch with its result, else the
 * last one's result is the batch's.
 */
class TaskBatch(private val jobs: List<Job>) : Job {
    override fun prepare(): CallResult? {
        var result: CallResult? = null
        for (job in jobs) {
            result = job.prepare()
            if (result != null && !result.isSuccess) {
                return result
            }
        }
        return result
    }
}
