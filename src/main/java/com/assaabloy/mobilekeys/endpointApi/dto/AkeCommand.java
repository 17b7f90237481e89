package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * Authenticated key exchange with the vault: the server's public key (hex) for it.
 */
public class AkeCommand extends SetupCommand {
    private String serverPublicKey;

    public String getServerPublicKey() {
        return serverPublicKey;
    }
}
