/*
 * Adapts callback-driven I/O to the blocking CommunicationChannel interface. Outgoing bytes go
 * straight to onWrite, while incoming data arrives through enqueue and is pulled by read, which
 * waits up to the given timeout. Calling close flags the channel, appends the sentinel so a
 * blocked reader wakes, then runs onClose. Data queued before close is still returned first,
 * because the sentinel goes behind it.
 */
package app.keystore

import com.assaabloy.mobilekeys.communication.CommunicationChannel
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

class BlockingByteChannel(
    val onWrite: (ByteArray) -> Unit,
    val onClose: () -> Unit
): CommunicationChannel {

    companion object {
        // Sentinel queued on close; once read it is put back so later reads also return null
        val emptyArray = ByteArray(0)
    }

    val logger: Logger = LoggerFactory.getLogger(BlockingByteChannel::class.java)!!
    var isClosed = false

    private val queue = LinkedBlockingDeque<ByteArray>()

    override fun close() {
        isClosed = true
        queue.offer(emptyArray)
        onClose()
    }

    override fun read(timeoutMs: Long): ByteArray? {
        val bytes = try {
            queue.poll(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            // An interrupt is reported to the caller like a timeout, as null.
            null
        }
        return if (bytes != null && bytes !== emptyArray) bytes
        else {
            if (bytes === emptyArray) queue.offerFirst(emptyArray)
            null
        }
    }

    override fun write(bytes: ByteArray) {
        onWrite(bytes)
    }

    fun enqueue(bytes: ByteArray) {
        // Bytes arriving after close are dropped.
        if (!isClosed)
            queue.offer(bytes)
    }
}
