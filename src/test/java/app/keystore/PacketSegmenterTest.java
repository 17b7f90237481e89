package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The BLE reader link's packets: what is sent is split by PacketSegmenter for the MTU and queued in
 * CipherSessionHolder, which hands the packets out in order (and again after a seek); what arrives
 * is parsed back from the header byte (type in the high three bits, count in the low five).
 */
public class PacketSegmenterTest {

    @Test
    public void splitsQueuesAndParsesPacketsForTheMtu() {
        PacketSegmenter segmenter = new PacketSegmenter();
        segmenter.setMtu(PacketSegmenter.MIN_MTU);
        assertEquals(PacketSegmenter.MIN_MTU - PacketSegmenter.HEADER_LENGTH, segmenter.getMtu());

        byte[] apdu = new byte[45];
        for (int i = 0; i < apdu.length; i++) {
            apdu[i] = (byte) i;
        }
        CipherSessionHolder holder = new CipherSessionHolder();
        holder.addBytes(apdu, segmenter);
        assertFalse(holder.isFirstSegmentEmpty());

        Packet.Type[] types = {Packet.Type.FIRST, Packet.Type.MIDDLE, Packet.Type.LAST};
        int[] counts = {2, 1, 0};
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < types.length; i++) {
            Packet packet = holder.nextPacket();
            assertEquals(types[i], packet.getType());
            assertEquals(counts[i], packet.getCount());
            assertEquals(i == types.length - 1, packet.isComplete());
            assertTrue(packet.getData().length <= segmenter.getMtu() - 1);
            joined.write(packet.getData(), 0, packet.getData().length);
        }
        assertArrayEquals(apdu, joined.toByteArray());
        assertTrue(holder.allExhausted());
        assertThrows(IllegalStateException.class, holder::nextPacket);

        // a resend starts the segment again
        holder.seek(0);
        assertEquals(Packet.Type.FIRST, holder.nextPacket().getType());
        holder.nextPacket();
        assertTrue(holder.nextPacket().isComplete());

        // then a control message goes in one packet, its header byte first
        holder.addHeader(new Message((byte) 4, new byte[] {9, 8}), segmenter);
        Packet control = holder.nextPacket();
        assertEquals(Packet.Type.CONTROL, control.getType());
        assertEquals(PacketSegmenter.PROTOCOL_VERSION, control.getCount());
        assertArrayEquals(new byte[] {4, 9, 8}, control.getData());
        assertThrows(IllegalArgumentException.class,
                () -> segmenter.encode(new Message((byte) 4, new byte[segmenter.getMtu()])));

        // what the reader sends back: a middle packet with one more to come
        Packet parsed = segmenter.parse(new byte[] {(byte) ((2 << 5) | 1), 7, 7});
        assertEquals(Packet.Type.MIDDLE, parsed.getType());
        assertEquals(1, parsed.getCount());
        assertArrayEquals(new byte[] {7, 7}, parsed.getData());
        byte[] tooLong = Arrays.copyOf(new byte[] {(byte) (3 << 5)}, segmenter.getMtu() + 1);
        assertThrows(IllegalArgumentException.class, () -> segmenter.parse(tooLong));
    }
}
