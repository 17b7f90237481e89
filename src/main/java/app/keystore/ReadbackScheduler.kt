package app.keystore

/**
 * When the vault's readback (its answers sent back to the enrolment server, `internal.readback`)
 * is due: from application start-up or an update on ([start]), and when the application asks for it
 * ([schedule]). The readback job itself is not in the tree, so nothing is sent: the scheduler keeps
 * whether a readback is due.
 */
class ReadbackScheduler(
    private val taskRunner: TaskRunner,
    private val appSettings: AppSettings,
    private val secureElement: SecureElementService
) {
    var isStarted = false
        private set
    var isDue = false
        private set

    fun start() {
        isStarted = true
    }

    fun schedule() {
        isDue = isStarted
    }
}
