package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * The application properties the enrolment server keeps for an endpoint.
 */
public enum EndpointApiProperty {
    ACCESS_TOKEN, PUSH_ID
}
