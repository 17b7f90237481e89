package com.assaabloy.seos.access.domain;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads Seos objects, one BER-TLV each, from bytes. The parsers added with {@link #addCustomDataParser} are asked
 * first, in the order they were added; tags 06/0D (with state bits) read as {@link Oid}; anything else as a
 * {@link DataObject}.
 */
public class SeosInputStream extends ByteArrayInputStream {
    private final List<Parsable<?>> parsers = new ArrayList<>();

    public SeosInputStream(byte[] data) {
        super(data);
    }

    public SeosInputStream addCustomDataParser(Parsable<?> parser) {
        parsers.add(parser);
        return this;
    }

    /** The next object, or null at the end of the data. */
    public SeosObject readObject() throws IOException {
        if (available() == 0) {
            return null;
        }
        SeosTag tag = readTag();
        int length = readLength();
        if (length > available()) {
            throw new EOFException("Seos object " + tag + " needs " + length + " bytes, " + available() + " left");
        }
        byte[] data = Arrays.copyOfRange(buf, pos, pos + length);
        pos += length;
        SeosTag innerTag = innerTag(data);
        for (Parsable<?> parser : parsers) {
            if (parser.canParse(tag, innerTag, data)) {
                return (SeosObject) parser.parse(tag, innerTag, data);
            }
        }
        Oid oid = Oid.fromTlv(tag.tag(), data);
        return oid != null ? oid : new DataObject(tag, data);
    }

    /** All objects left. */
    public List<SeosObject> readAll() throws IOException {
        List<SeosObject> objects = new ArrayList<>();
        SeosObject object;
        while ((object = readObject()) != null) {
            objects.add(object);
        }
        return objects;
    }

    private SeosTag readTag() throws IOException {
        int first = readByte();
        int tag = first;
        if ((first & 0x1F) == 0x1F) {
            int next;
            do {
                next = readByte();
                tag = (tag << 8) | next;
            } while ((next & 0x80) != 0);
        }
        return new SeosTag(tag);
    }

    private int readLength() throws IOException {
        int first = readByte();
        if (first < 0x80) {
            return first;
        }
        int count = first & 0x7F;
        if (count == 0 || count > 3) {
            throw new IOException("Unsupported BER length byte " + Integer.toHexString(first));
        }
        int length = 0;
        for (int i = 0; i < count; i++) {
            length = (length << 8) | readByte();
        }
        return length;
    }

    private int readByte() throws IOException {
        int b = read();
        if (b < 0) {
            throw new EOFException("Seos object cut short");
        }
        return b;
    }

    private static SeosTag innerTag(byte[] data) {
        if (data.length == 0) {
            return null;
        }
        try (SeosInputStream inner = new SeosInputStream(data)) {
            return inner.readTag();
        } catch (IOException e) {
            return null;
        }
    }
}
