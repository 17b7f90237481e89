package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * The server has more to send: ask again after the delay.
 */
public class PollForMoreData extends SetupCommand {
    private long delayMs;

    public long getDelayMs() {
        return delayMs;
    }
}
