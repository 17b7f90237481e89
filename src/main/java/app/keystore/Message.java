package app.keystore;

/**
 * A control message of the BLE reader link: one header byte and its data, sent in one
 * {@link Packet.Type#CONTROL} packet by {@link PacketSegmenter#encode}.
 */
public class Message {
    private final byte header;
    private final byte[] data;

    public Message(byte header, byte[] data) {
        this.header = header;
        this.data = data;
    }

    public byte getHeader() {
        return header;
    }

    public byte[] getData() {
        return data;
    }
}
