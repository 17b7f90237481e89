package com.assaabloy.mobilekeys.api.ble;

/**
 * Result of a finished reader connection: its status, the reader's reason and the opening type.
 */
public class OpeningResult {

    private final OpeningStatus openingStatus;
    private final String reason;
    private final OpeningType openingType;

    public OpeningResult(OpeningStatus openingStatus, String reason, OpeningType openingType) {
        this.openingStatus = openingStatus;
        this.reason = reason;
        this.openingType = openingType;
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public String getReason() {
        return reason;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }
}
