/*
 * Device stand-in (not the real radio link): an in-process, message-preserving pipe between the
 * ThingRPC client and StandInLock, in place of the secure BLE connection to a lock.
 */
package standin.lock;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel;
import com.assaabloy.stg.aadcp.thingrpc.common.ComException;

final class LockPipe {
    private static final byte[] CLOSED = new byte[0];
    private final BlockingQueue<byte[]> toLock = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> toClient = new LinkedBlockingQueue<>();
    private volatile boolean closed;

    final ByteChannel clientEnd = new End(toClient, toLock);
    final ByteChannel lockEnd = new End(toLock, toClient);

    private final class End implements ByteChannel {
        private final BlockingQueue<byte[]> in;
        private final BlockingQueue<byte[]> out;

        End(BlockingQueue<byte[]> in, BlockingQueue<byte[]> out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public void write(boolean encrypt, byte[]... messages) {
            if (closed) {
                throw new ComException("channel closed");
            }
            for (byte[] message : messages) {
                out.add(message.clone());
            }
        }

        @Override
        public byte[] read() {
            try {
                byte[] message = closed && in.isEmpty() ? CLOSED : in.take();
                if (message == CLOSED) {
                    in.add(CLOSED);
                    throw new ComException("channel closed");
                }
                return message;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ComException("read interrupted");
            }
        }

        @Override
        public void close() {
            closed = true;
            toLock.add(CLOSED);
            toClient.add(CLOSED);
        }
    }
}
