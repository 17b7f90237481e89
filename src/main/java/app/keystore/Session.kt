package app.keystore

import java.util.concurrent.Executor

/**
 * A BLE link session as its helpers see it: the executor its callbacks run on ([SemaphoreTask]) and
 * the packet it carries ([PayloadExtractor]). Not the Seos `com.assaabloy.seos.access.Session`.
 */
interface Session {
    val executor: Executor

    fun packet(): Packet
}
