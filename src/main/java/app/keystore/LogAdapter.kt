package app.keystore

import org.slf4j.LoggerFactory

/** [SessionListener] that ignores session events and releases the key material of each result. */
class LogAdapter : SessionListener {

    private val logger = LoggerFactory.getLogger(LogAdapter::class.java)!!

    override fun onResult(result: ErrorConstants) {
        result.keyMaterial.release()
    }

    override fun onMessage(message: String) {}

    override fun onStatus(service: String, status: Int) {}

    override fun onEvent(event: ErrorConstants.ConfigCode) {}

    override fun onComplete() {}
}
