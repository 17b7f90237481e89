package com.assaabloy.mobilekeys.api.internal.readback;

import java.util.ArrayList;
import java.util.List;

/**
 * The APDUs of a readback session (hex strings), to the vault from the server and the responses
 * back (Gson).
 */
public class Apdus {
    private String sessionId;
    private List<String> readbackApdus = new ArrayList<>();

    public Apdus() {
    }

    public Apdus(String sessionId, List<String> readbackApdus) {
        this.sessionId = sessionId;
        this.readbackApdus = readbackApdus;
    }

    public void add(String apdu) {
        readbackApdus.add(apdu);
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<String> getReadbackApdus() {
        return readbackApdus == null ? new ArrayList<>() : readbackApdus;
    }
}
