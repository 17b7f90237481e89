/*
 * Device stand-in (not a real ThingRPC host): serves a StandInLock over TCP on this machine's
 * loopback address, behind the server side of the Salt Channel stand-in's handshake
 * (saltchannel.v2.Handshake), as SocketClient expects a ThingRPC host to.
 */
package standin.lock;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel;

import saltchannel.CryptoLib;
import saltchannel.SocketChannel;
import saltchannel.util.KeyPair;
import saltchannel.v2.EncryptedChannel;
import saltchannel.v2.Handshake;

public class SaltLockServer implements AutoCloseable {
    private final StandInLock lock;
    private final ServerSocket serverSocket;

    /** Listens on a free loopback port; see port(). */
    public SaltLockServer(StandInLock lock) throws IOException {
        this.lock = lock;
        this.serverSocket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptAll, "stand-in lock server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptAll() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> handshake(socket), "stand-in lock handshake");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handshake(Socket socket) {
        try {
            SocketChannel clear = new SocketChannel(socket);
            byte[] m1 = clear.read();
            int size = Handshake.PROTOCOL.length + Handshake.KEY_SIZE;
            if (!Arrays.equals(Arrays.copyOf(m1, Handshake.PROTOCOL.length), Handshake.PROTOCOL)
                    || (m1.length != size && m1.length != size + Handshake.KEY_SIZE)) {
                socket.close();
                return;
            }
            byte[] clientEncPub = Arrays.copyOfRange(m1, Handshake.PROTOCOL.length, size);
            KeyPair encKeys = CryptoLib.createEncKeys(CryptoLib.createSecureRand());
            if (m1.length > size && !Arrays.equals(Arrays.copyOfRange(m1, size, m1.length), lock.publicKey())) {
                clear.write(true, Handshake.concat(new byte[] {Handshake.NO_SUCH_SERVER}, new byte[Handshake.KEY_SIZE]));
                socket.close();
                return;
            }
            byte[] m2 = Handshake.concat(new byte[] {Handshake.OK}, encKeys.pub());
            clear.write(false, m2);
            byte[] hash = Handshake.sha256(m1, m2);
            EncryptedChannel sealed = new EncryptedChannel(clear,
                    Handshake.sessionKey(encKeys, clientEncPub, clientEncPub, encKeys.pub()), false);
            sealed.write(false, Handshake.proof(lock.keys(), Handshake.SERVER_LABEL, hash));
            byte[] client = Handshake.checkProof(sealed.read(), Handshake.CLIENT_LABEL, hash);
            lock.serve(new ByteChannel() {
                @Override
                public void write(boolean encrypt, byte[]... bytes) {
                    sealed.write(false, bytes);
                }

                @Override
                public byte[] read() {
                    return sealed.read();
                }

                @Override
                public void close() {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }, client);
        } catch (IOException | RuntimeException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
