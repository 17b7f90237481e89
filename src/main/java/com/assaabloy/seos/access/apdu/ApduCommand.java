package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** A command APDU (ISO/IEC 7816-4): header CLA INS P1 P2, optional data (Lc) and optional Le, short or extended. */
public final class ApduCommand {
    private static final int CLA_CHAINING = 0x10;
    private static final int CLA_SECURE_MESSAGING = 0x0C;

    private final byte[] header;
    private final byte[] data;
    private final Integer le;

    public ApduCommand(byte[] header, byte[] data, Integer le) {
        if (header.length != 4) {
            throw new SeosException("APDU header must be 4 bytes, got " + header.length);
        }
        this.header = header;
        this.data = data == null ? new byte[0] : data;
        this.le = le;
    }

    public static ApduCommand parseHexString(String hex) {
        return parse(HexUtils.toBytes(hex));
    }

    public static ApduCommand parse(byte[] apdu) {
        if (apdu.length < 4) {
            throw new SeosException("APDU too short: " + apdu.length + " bytes");
        }
        byte[] header = Arrays.copyOf(apdu, 4);
        int body = apdu.length - 4;
        if (body == 0) {
            return new ApduCommand(header, null, null);
        }
        int first = apdu[4] & 0xFF;
        if (body == 1) {
            return new ApduCommand(header, null, first == 0 ? 256 : first);
        }
        if (first != 0) {
            int lc = first;
            if (body == 1 + lc) {
                return new ApduCommand(header, Arrays.copyOfRange(apdu, 5, 5 + lc), null);
            }
            if (body == 2 + lc) {
                int le = apdu[5 + lc] & 0xFF;
                return new ApduCommand(header, Arrays.copyOfRange(apdu, 5, 5 + lc), le == 0 ? 256 : le);
            }
            throw new SeosException("APDU length does not match Lc " + lc);
        }
        // extended length: 00 followed by two bytes
        if (body == 3) {
            int le = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
            return new ApduCommand(header, null, le == 0 ? 65536 : le);
        }
        int lc = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
        if (lc == 0 || (body != 3 + lc && body != 5 + lc)) {
            throw new SeosException("APDU length does not match extended Lc " + lc);
        }
        byte[] data = Arrays.copyOfRange(apdu, 7, 7 + lc);
        if (body == 3 + lc) {
            return new ApduCommand(header, data, null);
        }
        int le = ((apdu[7 + lc] & 0xFF) << 8) | (apdu[8 + lc] & 0xFF);
        return new ApduCommand(header, data, le == 0 ? 65536 : le);
    }

    public byte[] getHeader() {
        return header;
    }

    public byte[] getData() {
        return data;
    }

    public Integer getLe() {
        return le;
    }

    public boolean hasData() {
        return data.length > 0;
    }

    public boolean isChained() {
        return (header[0] & CLA_CHAINING) != 0;
    }

    public boolean usesSecureMessaging() {
        return (header[0] & CLA_SECURE_MESSAGING) == CLA_SECURE_MESSAGING;
    }

    /** The header alone, with the class byte's secure-messaging and chaining bits set as asked. */
    public ApduCommand copyWithoutData(boolean secureMessaging, boolean chained) {
        byte[] copy = header.clone();
        int cla = copy[0] & ~(CLA_CHAINING | CLA_SECURE_MESSAGING);
        if (secureMessaging) {
            cla |= CLA_SECURE_MESSAGING;
        }
        if (chained) {
            cla |= CLA_CHAINING;
        }
        copy[0] = (byte) cla;
        return new ApduCommand(copy, null, null);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, 4);
        boolean extended = data.length > 255 || (le != null && le > 256);
        if (data.length > 0) {
            if (extended) {
                out.write(0);
                out.write(data.length >> 8);
            }
            out.write(data.length & 0xFF);
            out.write(data, 0, data.length);
        }
        if (le != null) {
            if (extended) {
                if (data.length == 0) {
                    out.write(0);
                }
                out.write((le >> 8) & 0xFF);
            }
            out.write(le & 0xFF);
        }
        return out.toByteArray();
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
