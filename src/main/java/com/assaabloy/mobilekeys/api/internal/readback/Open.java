package com.assaabloy.mobilekeys.api.internal.readback;

/**
 * Body of the request that opens a readback session with the server (Gson).
 */
public class Open {
    private final String userId;
    private final String credentialId;

    public Open(String userId, String credentialId) {
        this.userId = userId;
        this.credentialId = credentialId;
    }
}
