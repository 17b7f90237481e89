package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a property update of the endpoint (JSON).
 */
public class UpdateProperties {
    private Map<EndpointApiProperty, String> properties = new HashMap<>();

    public UpdateProperties withProperties(Map<EndpointApiProperty, String> properties) {
        this.properties = properties;
        return this;
    }

    public Map<EndpointApiProperty, String> getProperties() {
        return properties;
    }
}
