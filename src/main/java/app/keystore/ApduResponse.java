/*
 * Holds an APDU response's data, status word and secure-channel flag, and turns them into an
 * ApduReply through applySecurity. In exclusive mode, a finished key-provider state protects the
 * data, a secure-channel response passes through as is, and any other response loses its data.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;

public class ApduResponse implements AkeResult {

    private final byte[] data;
    private final StatusWord status;
    private final boolean secureChannel;

    /**
     * The no-argument form gives an empty body with NO_ERROR and no secure channel.
     */
    public ApduResponse() {
        this(TagConstants.emptyBytes);
    }

    public ApduResponse(byte[] data) {
        this(data, StatusWord.NO_ERROR);
    }

    public ApduResponse(byte[] data, StatusWord status) {
        this(data, status, false);
    }

    /**
     * Keeps the caller's array without copying it, while getData hands out a clone.
     */
    public ApduResponse(byte[] data, StatusWord status, boolean secureChannel) {
        this.data = data;
        this.status = status;
        this.secureChannel = secureChannel;
    }

    public byte[] getData() {
        return data.clone();
    }

    public StatusWord getStatus() {
        return status;
    }

    @Override
    public ApduReply applySecurity(CommandContext command, boolean exclusive) {
        // In non-exclusive mode, status and data pass through unchanged, whatever the
        // secure-channel flag says.
        if (exclusive) {
            if (command.keyProviderState().isDone()) {
                return new ApduReply(status, command.keyProviderState().protect(data, status));
            }
            if (secureChannel) {
                return new ApduReply(status, data);
            }
            // A success status becomes SECURITY_STATUS_NOT_SATISFIED, so unprotected data is not
            // reported as a success; an error status is kept, and the body is emptied either way.
            StatusWord statusWord = (status == StatusWord.NO_ERROR) ? StatusWord.SECURITY_STATUS_NOT_SATISFIED : status;
            return new ApduReply(statusWord, TagConstants.emptyBytes);
        } else {
            return new ApduReply(status, data);
        }
    }
}
