/*
 * Blocking single-producer, single-consumer byte queue exposed as an InputStream, where every
 * method synchronizes on this instance. open allocates a fixed ring and close drops it. readIndex
 * and writeIndex chase each other around the ring, and the full flag tells a full ring from an
 * empty one when the two indices are equal. Blocked readers and writers wait on the monitor and
 * are woken by notifyAll after each change, so close also releases them, and they then fail with
 * an IOException.
 */
package com.assaabloy.stg.android.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Circular buffer of bytes for storing a stream of bytes with only one consumer and one producer.
 *
 * <p>Closing during reading will throw an exception.
 * </p>
 */
public class CircularByteBuffer extends InputStream {

    /**
     * Null while closed; isOpen reports exactly this.
     */
    private byte[] buffer;
    private int writeIndex;
    private int readIndex;
    /**
     * Needed because writeIndex == readIndex alone could mean either empty or full.
     */
    private boolean full;

    public boolean isOpen() {
        synchronized (this) {
            return buffer != null;
        }
    }

    /**
     * On a buffer that is already open, this keeps the existing contents and size, although
     * newSize is still validated.
     */
    public void open(int newSize) {
        synchronized (this) {
            if (newSize <= 0) {
                throw new IllegalArgumentException("Buffer size " + newSize + " too small");
            }
            if (!isOpen()) {
                buffer = new byte[newSize];
                readIndex = 0;
                writeIndex = 0;
                full = false;
            }
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            buffer = null;
            this.notifyAll();
        }
    }

    @Override
    public int available() {
        synchronized (this) {
            if (!isOpen()) {
                return 0;
            }

            if (full) {
                return buffer.length;
            } else {
                // Adding the length before the modulo keeps the result non-negative after the
                // write index wraps: with length 8, write 2 and read 6, the result is 4.
                return (buffer.length + writeIndex - readIndex) % buffer.length;
            }
        }
    }

    @Override
    public int read() throws IOException {
        synchronized (this) {
            // A loop rather than a single wait guards against spurious wakeups and against
            // notifications meant for the writer.
            while (isOpen() && isEmpty()) {
                ioWait();
            }
            // close wakes a waiting reader, which then throws here instead of indexing a null
            // buffer.
            validateNotClosed();

            int result = buffer[readIndex] & 0xFF;
            readIndex++;
            if (readIndex == buffer.length) {
                readIndex = 0;
            }
            // Taking a byte always frees a slot, so a writer blocked on a full ring can go on
            // after the notify.
            full = false;
            this.notifyAll();
            return result;
        }
    }

    @Override
    public int read(byte[] readBuffer, int offset, int length) throws IOException {
        synchronized (this) {
            validateNotClosed();

            // A zero-length read returns at once without blocking, but it still fails on a closed
            // stream.
            if (length == 0) {
                return 0;
            }

            int totalRead = 0;

            while (isOpen() && isEmpty()) {
                ioWait();
            }
            validateNotClosed();

            // The data wraps past the end or fills the ring, so the first copy runs from readIndex
            // toward the array end, and rawRead resets readIndex to 0 if it gets there.
            if (writeIndex <= readIndex) {
                // Read to end of buffer.
                int requestedLength = Math.min(buffer.length - readIndex, length - totalRead);
                rawRead(readBuffer, offset + totalRead, requestedLength);
                totalRead += requestedLength;
            }
            // Copies the contiguous run up to writeIndex. For example, with length 8, read 6,
            // write 2 and 5 requested, the first copy takes 2 bytes and wraps readIndex to 0; this
            // copy then takes 2 more, for a total of 4.
            if (totalRead < length && !isEmpty()) {
                // Read up to the write index (exclusive).
                int requestedLength = Math.min(writeIndex - readIndex, length - totalRead);
                rawRead(readBuffer, offset + totalRead, requestedLength);
                totalRead += requestedLength;
            }

            this.notifyAll();

            // Returns whatever was available, between 1 and length bytes, without waiting to fill
            // the request.
            return totalRead;
        }
    }

    private void rawRead(byte[] readBuffer, int offset, int length) throws IOException {
        synchronized (this) {
            validateNotClosed();
            System.arraycopy(buffer, readIndex, readBuffer, offset, length);
            readIndex += length;

            if (readIndex == buffer.length) {
                readIndex = 0;
            }

            full = false;
        }
    }

    private boolean isEmpty() {
        synchronized (this) {
            return !full && writeIndex == readIndex;
        }
    }

    /**
     * Discards unread bytes without closing; the notify lets a writer blocked on a full ring go
     * on.
     */
    public void clear() {
        synchronized (this) {
            readIndex = 0;
            writeIndex = 0;
            full = false;
            this.notifyAll();
        }
    }

    public void write(byte[] data) throws IOException {
        synchronized (this) {
            for (byte element : data) {
                // Bytes go in one at a time, so a large array can block partway until the reader
                // frees space; wait releases the monitor so the reader can run meanwhile.
                write(element);
            }
        }
    }

    private void write(byte data) throws IOException {
        synchronized (this) {
            while (full && isOpen()) {
                ioWait();
            }
            validateNotClosed();

            buffer[writeIndex++] = data;
            if (writeIndex == buffer.length) {
                writeIndex = 0;
            }

            // After the advance, reaching readIndex means no free slot is left.
            if (writeIndex == readIndex) {
                full = true;
            }
            this.notifyAll();
        }
    }

    private void validateNotClosed() throws IOException {
        if (!isOpen()) {
            throw new IOException("Stream is closed.");
        }
    }

    private void ioWait() throws IOException {
        try {
            this.wait();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an IOException, so
            // callers can still see it.
            Thread.currentThread().interrupt();
            throw new IOException("Thread was interrupted.", e);
        }
    }
}
