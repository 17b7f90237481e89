package app.keystore;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.internal.util.HexUtils;

/**
 * A command APDU as the card's command processor receives it: the header, its data, and the two CLA
 * bits the processor acts on (secure messaging, and chaining: more commands of the chain follow).
 */
public class ApduCommand2 extends ApduHeader {
    private final byte[] data;
    private final boolean secured;
    private final boolean chained;

    public ApduCommand2(ApduCommand command) {
        this(command.getHeader(), command.getData(), command.usesSecureMessaging(), command.isChained());
    }

    private ApduCommand2(byte[] header, byte[] data, boolean secured, boolean chained) {
        super(header[0], header[1], header[2], header[3]);
        this.data = data.clone();
        this.secured = secured;
        this.chained = chained;
    }

    public byte[] getBytes() {
        return data.clone();
    }

    public boolean isSecured() {
        return secured;
    }

    /** More commands of this chain follow (CLA chaining bit). */
    public boolean hasData() {
        return chained;
    }

    /** The header alone, with the secure-messaging and chaining flags as given. */
    public ApduCommand2 toData(boolean secured, boolean chained) {
        return new ApduCommand2(new byte[]{getCla(), getIns(), getP1(), getP2()}, new byte[0], secured, chained);
    }

    public String describe() {
        return HexUtils.toHex(new byte[]{getCla(), getIns(), getP1(), getP2()});
    }
}
