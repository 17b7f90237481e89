package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

/**
 * A property of the application that the SDK reports to the enrolment server with the endpoint
 * (its push id, its access token).
 */
public class ApplicationProperty {
    private final EndpointApiProperty property;
    private final String value;

    public ApplicationProperty(EndpointApiProperty property, String value) {
        this.property = property;
        this.value = value;
    }

    public EndpointApiProperty property() {
        return property;
    }

    public String value() {
        return value;
    }
}
