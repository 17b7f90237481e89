package app.keystore;

/**
 * One packet of the BLE reader link, as {@link PacketSegmenter} makes and parses them.
 * On the air a packet is one header byte and its payload: the header's high three bits carry the
 * {@link Type}, its low five bits the count (the packets still to come, or the protocol version of a
 * control packet). The original bit layout is not in the tree; this plain one is chosen for it.
 */
public class Packet {

    public enum Type {
        SINGLE, FIRST, MIDDLE, LAST, CONTROL;

        public static Type fromByte(byte header) {
            int code = (header & 0xff) >> 5;
            if (code >= values().length) {
                throw new PacketException(String.valueOf(code), false);
            }
            return values()[code];
        }
    }

    private final Type type;
    private final int count;
    private final byte[] data;

    public Packet(Type type, int count, byte[] data) {
        this.type = type;
        this.count = count;
        this.data = data;
    }

    public Type getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public byte[] getData() {
        return data;
    }

    /** Whether a message ends with this packet. */
    public boolean isComplete() {
        return type == Type.SINGLE || type == Type.LAST || type == Type.CONTROL;
    }
}
