/*
 * Frames messages on a socket as a 4-byte length prefix followed by the payload. handShake must
 * run before getPeerPubKey: it reads the peer's 64-byte public key as one frame and then writes
 * this side's key as one frame, so the peer has to send first. read blocks for one whole frame and
 * rejects lengths that are non-positive or over the limit. write packs all the given frames into
 * one buffer and sends it in one write. A Listener observes each frame read and each batch
 * written; the default listener does nothing.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

import com.assaabloy.stg.aadcp.thingrpc.common.BadPeer;
import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel;
import com.assaabloy.stg.aadcp.thingrpc.common.ComException;
import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.Bytes;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mocked byte channel used for testing.
 */
public class MockChannel implements ByteChannel {

    private static final Logger LOGGER = LoggerFactory.getLogger(MockChannel.class);

    public static interface Listener {

        void messageRead(byte[] message);

        void messagesWritten(byte[][] messages);

    }

    private static final Listener NULL_LISTENER = new Listener() {

        public void messageRead(byte[] message) { }

        public void messagesWritten(byte[][] messages) { }

    };

    /** The maximum allowed packet length. */
    private static final int MAX_PACKET_LENGTH = 10000000;

    /**
     * Size of the length prefix on every frame, encoded and decoded through Bytes.intToBytesLE and
     * Bytes.bytesToIntLE.
     */
    private static final int LENGTH_BYTES_LENGTH = 4; // bytes
    /**
     * Required length of both the local key, checked in the constructor, and the peer key, checked
     * in handShake.
     */
    private static final int KEY_SIZE = 64;

    /**
     * Null until handShake has read a frame; getPeerPubKey throws IllegalStateException before
     * then.
     */
    private byte[] peerPubKey;
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final byte[] pubKey;
    private final Listener listener;

    public MockChannel(byte[] publicKey, Socket socket, Listener listener) throws IOException {
        this.peerPubKey = null;
        this.socket = socket;
        this.in = new BufferedInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
        this.pubKey = Util.copy(publicKey);
        // A key that is not 64 bytes throws IllegalStateException; the socket streams have already
        // been obtained by this point.
        if (publicKey.length != KEY_SIZE) {
            throw new IllegalStateException("Public key MUST be 64 bytes long.");
        }
        this.listener = listener;
    }

    public MockChannel(byte[] publicKey, Socket socket) throws IOException {
        this(publicKey, socket, NULL_LISTENER);
    }

    public void handShake() {
        // Blocks in read before writing anything. If the peer key has the wrong length, the field
        // is already set but the method throws before this side sends its key.
        this.peerPubKey = read();
        if (peerPubKey.length != KEY_SIZE) {
            throw new IllegalStateException("Peer public key MUST be 64 bytes long.");
        }
        write(false, pubKey);
    }

    public byte[] getPeerPubKey() {
        if (peerPubKey == null) {
            throw new IllegalStateException("Handshake is not performed");
        }
        return Util.copy(peerPubKey);
    }

    /**
     * Reads a message from the channel, blocking.
     *
     * @return the message read
     */
    public byte[] read() {
        try {
            byte[] lenArr = new byte[LENGTH_BYTES_LENGTH];
            readFully(in, lenArr, 0, LENGTH_BYTES_LENGTH);
            // A length of 0 or less is rejected, and so is one above 10,000,000; both checks run
            // before a buffer of that size is allocated.
            int len = Bytes.bytesToIntLE(lenArr, 0);
            if (len <= 0) {
                throw new BadPeer("non-positive packet size, " + len);
            }
            if (len > MAX_PACKET_LENGTH) {
                throw new BadPeer("package too huge, not supported, " + len);
            }
            byte[] msg = new byte[len];
            readFully(in, msg, 0, len);
            // The listener sees the frame only after it has been read in full.
            listener.messageRead(msg);
            return msg;
        } catch (IOException e) {
            throw new ComException(e.getMessage(), e);
        }
    }

    /**
     * Sends one or more messages over the channel. Writing must be atomic, i.e. if
     * several messages are sent in the same call they must appear in the same order on the
     * other side without any messages in-between.
     *
     * @param messages one or more messages to send
     */
    public void write(boolean holdKeepAlive, byte[]... messages) {
        // For example, messages of 3 and 5 bytes become one 16-byte buffer: 4 length bytes, 3
        // payload bytes, 4 length bytes and 5 payload bytes. Building the whole buffer first lets
        // every frame go out in a single out.write call.
        try {
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            // One scratch array is reused for each length prefix; it is written to the buffer
            // before the next prefix overwrites it.
            byte[] tmpArr = new byte[LENGTH_BYTES_LENGTH];
            for (byte[] msg: messages) {
                Bytes.intToBytesLE(msg.length, tmpArr, 0);
                h.write(tmpArr);
                h.write(msg);
            }
            h.flush();
            h.close();
            byte[] writeMe = h.toByteArray();
            out.write(writeMe);
            out.flush();
            // Reached only after the write and flush succeed, so a failed write is never reported
            // to the listener.
            listener.messagesWritten(messages);
        } catch (IOException e) {
            throw new ComException(e.getMessage(), e);
        }
    }

    /**
     * Closes the channel.
     *
     */
    public void close() {
        try {
            // Closing the socket also closes its input and output streams. A failure here is only
            // logged and does not propagate.
            socket.close();
        } catch (IOException e) {
            LOGGER.info("Failed to close socket: {}", e.getMessage());
            LOGGER.trace("Stacktrace: ", e);
        }
    }

    private static void readFully(
            InputStream in,
            byte[] buf,
            int offset,
            int len
            ) throws IOException {

        // Loops because InputStream.read may return fewer bytes than requested. A result of -1
        // before len bytes have arrived means the stream ended mid-frame. Callers always pass a
        // len above zero.
        do {
            int read = in.read(buf, offset, len);
            if (read == -1) {
                throw new EOFException("EOF reached");
            }
            offset += read;
            len -= read;
        } while (len != 0);
    }

}
