package app.keystore;

/**
 * The header of a command APDU as the card's command factories see it: class, instruction and the
 * two parameters. P2 of the Seos commands is the key reference.
 */
public class ApduHeader {
    private static final int CLA_PROPRIETARY = 0x80;

    private final byte cla;
    private final byte ins;
    private final byte p1;
    private final byte p2;

    public ApduHeader(byte cla, byte ins, byte p1, byte p2) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
    }

    public byte getCla() {
        return cla;
    }

    public byte getIns() {
        return ins;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    /** The key reference a command names (P2). */
    public byte getKeyRef() {
        return p2;
    }

    /** No key reference given (P2 zero): the command takes the session's default keyset. */
    public boolean isOptionalKey() {
        return p2 == 0;
    }

    /** A command of the proprietary class (bit 8 of CLA), as the Seos commands are. */
    public boolean isSecureHeader() {
        return (cla & CLA_PROPRIETARY) != 0;
    }
}
