package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;

/** Status word and data of a response APDU, as they go out. */
public class ApduReply {
    private final StatusWord status;
    private final byte[] data;

    public ApduReply(StatusWord status, byte[] data) {
        this.status = status;
        this.data = data.clone();
    }

    public StatusWord status() {
        return status;
    }

    public byte[] data() {
        return data.clone();
    }
}
