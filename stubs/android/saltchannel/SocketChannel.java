/*
 * Stand-in for the Salt Channel library (saltchannel), which no registry serves: written for this
 * project from the calls that com.assaabloy.stg makes, on Bouncy Castle's Ed25519, X25519 and
 * ChaCha20-Poly1305. Messages over a TCP socket, each one framed by its length (4 bytes, little-endian).
 */
package saltchannel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

public class SocketChannel implements ByteChannel {
    private static final int MAX_SIZE = 1 << 24;
    private final DataInputStream in;
    private final OutputStream out;

    public SocketChannel(Socket socket) {
        try {
            this.in = new DataInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public byte[] read() {
        try {
            byte[] header = new byte[4];
            in.readFully(header);
            int size = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16 | (header[3] & 0xff) << 24;
            if (size < 0 || size > MAX_SIZE) {
                throw new BadPeer("bad message size " + size);
            }
            byte[] message = new byte[size];
            in.readFully(message);
            return message;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void write(boolean isLast, byte[]... messages) {
        try {
            for (byte[] message : messages) {
                int size = message.length;
                out.write(new byte[] {(byte) size, (byte) (size >>> 8), (byte) (size >>> 16), (byte) (size >>> 24)});
                out.write(message);
            }
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
