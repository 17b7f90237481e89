package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * The kinds of command the enrolment server sends during an endpoint set-up.
 */
public enum SetupCommandType {
    AKE, PERSONALIZE, CDM, POLL
}
