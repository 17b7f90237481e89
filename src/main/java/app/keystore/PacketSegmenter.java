/*
 * Splits outgoing bytes into packets sized by an MTU and parses incoming packets. setMtu stores
 * the MTU minus the 3-byte header in mtu, and one less again in segmentLimit. encode and packetize
 * bound their payloads by segmentLimit, while parse checks input against mtu. The default
 * constructor applies the minimum MTU of 23, which gives mtu 20 and segmentLimit 19. splitBytes
 * and splitHeader are the PacketSplitter entry points and delegate to packetize and encode.
 */
package app.keystore;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketSegmenter implements PacketSplitter {
    public static final int PROTOCOL_VERSION = 0x01;
    
    // payload bytes per packet; larger data is split into chunks
    private int segmentLimit;

    public static final int MIN_MTU = 23;
    public static final int MAX_MTU = 517;
    
    public static final int HEADER_LENGTH = 3;
    private static final Logger LOG = LoggerFactory.getLogger(PacketSegmenter.class);


    public void setMtu(int mtu) {
        // Only values from 23 to 517 inclusive are accepted; for example, 185 gives mtu 182 and
        // segmentLimit 181.
        if (mtu < MIN_MTU || mtu > MAX_MTU) {
            throw new IllegalArgumentException(StringDecoder.decode("",(char)(Xoroshiro128Plus.nextInt()^0xfcf45a65),(char)(RandomSource.nextInt()^0xb86ed7af)) + mtu);
        }
        this.mtu = mtu - HEADER_LENGTH;
        // The byte held back here is the one that encode prepends, so an encoded payload never
        // exceeds mtu.
        segmentLimit = this.mtu - 1;
    }

    public PacketSegmenter() {
        setMtu(MIN_MTU);
        
    }

    public List<Packet> encode(Message message) {
        // Null data passes this check, and it encodes to a payload that holds only the header
        // byte.
        if (message.getData() != null && message.getData().length > segmentLimit) {
            throw new IllegalArgumentException(StringDecoder.decode("",(char)(Xoroshiro128Plus.nextInt()^0xfcf45a4b),(char)(Xoroshiro128Plus.nextInt()^0xfcf45aaf)) + segmentLimit + StringDecoder.decodeTriple("",(char)(Xoroshiro128Plus.nextInt()^0xfcf45a07),(char)(RandomSource.nextInt()^0xb86ed703),(char)(RandomSource.nextInt()^0xb86ed7ad)) + message.getData().length);
        }
        // The result is always one CONTROL packet with PROTOCOL_VERSION, and its payload is the
        // message header byte followed by the data.
        return Collections.singletonList(new Packet(Packet.Type.CONTROL, PROTOCOL_VERSION, prepend(message.getData(), message.getHeader())));
        
    }

    public Packet parse(byte[] data) {
        if (data.length > mtu) {
            throw new IllegalArgumentException(StringDecoder.decode("",(char)(SplitMix64.nextInt()^0x58d050da),(char)(RandomSource.nextInt()^0xb86ed7a8)) + mtu + StringDecoder.decodeTriple("",(char)(SplitMix64.nextInt()^0x58d05029),(char)(Xoroshiro128Plus.nextInt()^0xfcf45a5a),(char)(XorShift128Plus.nextInt()^0xe5c60be)) + data.length);
        }
        // The first byte gives the type through Packet.Type.fromByte, and its low five bits (mask
        // 31) become the second field. The remaining bytes form the payload, or an empty array
        // when the input is one byte long. A zero-length input throws
        // ArrayIndexOutOfBoundsException at data[0].
        return new Packet(Packet.Type.fromByte(data[0]), (byte)( data[0] & 31 ), data.length > 1 ? Arrays.copyOfRange(data, 1, data.length) : new byte[0]);
    }

    public List<Packet> packetize(byte[] bs) {
        List<Packet> out = new ArrayList<>();
        List<byte[]> chunks = chunk(bs, segmentLimit);
        // Empty input yields no chunks, so the else branch runs with total 0 and returns an empty
        // list. Input of up to segmentLimit bytes becomes one SINGLE packet that carries the whole
        // array.
        if (chunks.size() == 1) {
            out.add(new Packet(Packet.Type.SINGLE, 0, bs));
            
        } else {
            int total = chunks.size();
            // The second field counts the chunks still to follow, masked to five bits. With
            // segmentLimit 19, 50 bytes split into chunks of 19, 19 and 12, which go out as FIRST
            // 2, MIDDLE 1 and LAST 0. Beyond 32 chunks the count wraps modulo 32.
            for (int i = 0; i < total; i++) {
                Packet p;
                if (i == 0) {
                    p = new Packet(Packet.Type.FIRST, (total - 1) & 31, chunks.get(i));
                    
                } else if (i == total - 1) {
                    p = new Packet(Packet.Type.LAST, 0, chunks.get(i));
                    
                } else {
                    p = new Packet(Packet.Type.MIDDLE, (total - 1 - i) & 31, chunks.get(i));
                    
                }
                out.add(p);
                
            }
        }
        return out;
        
    }

    @Override
    public List<Packet> splitBytes(byte[] bytes) {
        return packetize(bytes);
    }

    @Override
    public List<Packet> splitHeader(Message header) {
        return encode(header);
    }

    public int getMtu() {
        
        return mtu;
    }

    /**
     * Builds a new array one byte longer than data, with element at index 0 and data shifted up by
     * one; null data yields just the element.
     */
    private static byte[] prepend(byte[] data, byte element) {
        if (data == null) {
            return new byte[] {element};
            
        }
        byte[] result = new byte[data.length + 1];
        for (int i = 0, ir = 1, l = data.length; i < l; i++, ir++) {
            result[ir] = data[i];
        }
        result[0] = element;
        return result;
        
    }

    // MTU minus the header length
    private int mtu;

    /**
     * Cuts the input into slices of at most maxChunkSize bytes, and the last slice takes the
     * remainder. A read shorter than the requested size raises IllegalStateException.
     */
    private List<byte[]> chunk(byte[] bs, int maxChunkSize) {
        List<byte[]> list = new ArrayList<>();
        ByteArrayInputStream bais = new ByteArrayInputStream(bs);
        int read = 0;
        while (bais.available() > 0) {
            int nextSize = Math.min(maxChunkSize, bais.available());
            byte[] nextChunk = new byte[nextSize];
            read = bais.read(nextChunk, 0, nextSize);
            if (read != nextSize) {
                throw new IllegalStateException(StringDecoder.decode("",(char)(XorShift128Plus.nextInt()^0xe5c6079),(char)(SplitMix64.nextInt()^0x58d0506d)));
            }
            list.add(nextChunk);
        }
        return list;
    }
}
