package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.StatusWord;

/** A Seos session could not be opened or re-selected; carries the status word the card answered, if any. */
public class SessionException extends Exception {
    private final StatusWord statusWord;

    public SessionException(String message, StatusWord statusWord) {
        super(message + (statusWord == null ? "" : " (" + statusWord.toHexString() + ")"));
        this.statusWord = statusWord;
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
        this.statusWord = null;
    }

    /** The status word of the failed command; null when the failure was not an answer from the card. */
    public StatusWord statusWord() {
        return statusWord;
    }
}
