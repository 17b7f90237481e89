package com.assaabloy.mobilekeys.api.hce;

/**
 * Settings of openings over NFC (host card emulation).
 */
public class NfcParameters {
    /** Whether an NFC opening is to be tried now. */
    public interface AttemptNfcPredicate {
        boolean attemptNfc();
    }

    private final int timeout;

    public NfcParameters(int timeout) {
        this.timeout = timeout;
    }

    /**
     * How long, in milliseconds, an NFC session may stay idle.
     */
    public int timeout() {
        return timeout;
    }

    /** How many NFC transactions (reader sessions) an opening takes. */
    public int numberOfNfcTransactionsNeeded() {
        return 1;
    }

    public AttemptNfcPredicate attemptNfcPredicate() {
        return () -> true;
    }

    public boolean attemptNfcWithScreenOff() {
        return false;
    }

    /** How long, in milliseconds, the vault stays kept for NFC after an opening. */
    public long transactionBackOff() {
        return 0;
    }
}
