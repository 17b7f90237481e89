package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Personalisation of the endpoint: its Seos id, the URL of its later updates and the keys to write
 * to the vault, each its OID (dot notation), ':' and its keyset (hex), protected under the AKE's
 * transport keys.
 */
public class Personalize extends SetupCommand {
    private String seosId;
    private String directDownloadUrl;
    private List<String> keys = new ArrayList<>();

    public String getSeosId() {
        return seosId;
    }

    public String getDirectDownloadUrl() {
        return directDownloadUrl;
    }

    public List<String> getKeys() {
        return keys == null ? new ArrayList<>() : keys;
    }
}
