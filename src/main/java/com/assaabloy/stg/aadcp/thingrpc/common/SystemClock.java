package com.assaabloy.stg.aadcp.thingrpc.common;

/**
 * Clock backed by the system time; setting the time has no effect.
 */
public class SystemClock implements Clock {

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Intentionally ignored, since the system time cannot be set from here.
     */
    @Override
    public void setTime(long timeMs) {
    }

}
