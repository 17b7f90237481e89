package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * Personalisation of the endpoint: its Seos id and the URL of its later updates, besides the
 * APDUs that write its keys.
 */
public class Personalize extends SetupCommand {
    private String seosId;
    private String directDownloadUrl;

    public String getSeosId() {
        return seosId;
    }

    public String getDirectDownloadUrl() {
        return directDownloadUrl;
    }
}
