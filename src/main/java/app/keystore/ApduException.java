package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosException;

/** A command the vault refuses, with the status word its response carries. */
public class ApduException extends SeosException {
    private final StatusWord statusWord;

    public ApduException(String message, StatusWord statusWord) {
        super(message);
        this.statusWord = statusWord;
    }

    public ApduException(String message, StatusWord statusWord, Throwable cause) {
        super(message, cause);
        this.statusWord = statusWord;
    }

    public StatusWord getStatusWord() {
        return statusWord;
    }
}
