package com.assaabloy.stg.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class CircularByteBufferTest {

    @Test
    public void producerBlocksUntilTheConsumerFreesSpaceAndCloseEndsReading() throws Exception {
        CircularByteBuffer buffer = new CircularByteBuffer();
        buffer.open(8);
        byte[] data = new byte[20];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        Thread producer = new Thread(() -> {
            try {
                buffer.write(data);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        producer.start();

        byte[] read = new byte[data.length];
        int total = 0;
        while (total < data.length) {
            total += buffer.read(read, total, Math.min(5, data.length - total));
        }
        producer.join(5000);
        assertArrayEquals(data, read);
        assertEquals(0, buffer.available());

        buffer.write(new byte[] {1, 2, 3});
        assertEquals(3, buffer.available());
        buffer.close();
        try {
            buffer.read();
            fail("read from a closed buffer");
        } catch (IOException expected) {
            assertEquals("Stream is closed.", expected.getMessage());
        }
        assertEquals(0, buffer.available());
    }

    @Test
    public void reopeningAClosedBufferStartsEmpty() throws Exception {
        CircularByteBuffer buffer = new CircularByteBuffer();
        buffer.open(8);
        buffer.write(new byte[] {1, 2, 3, 4, 5});
        buffer.close();
        buffer.open(4);
        assertEquals(0, buffer.available());
        buffer.write(new byte[] {6, 7});
        assertEquals(6, buffer.read());
    }
}
