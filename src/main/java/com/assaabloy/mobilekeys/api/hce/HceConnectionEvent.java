package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/**
 * An NFC session event, delivered to {@link HceConnectionCallback}; the order of {@link EventType}
 * is the one the callback dispatches on.
 */
public class HceConnectionEvent {
    public enum EventType { SESSION_OPENED, SESSION_CLOSED, SESSION_INFO }

    private final EventType eventType;
    private final int status;
    private final ReaderConnectionInfoType info;

    public HceConnectionEvent(EventType eventType, int status, ReaderConnectionInfoType info) {
        this.eventType = eventType;
        this.status = status;
        this.info = info;
    }

    public EventType getEventType() {
        return eventType;
    }

    public int getStatus() {
        return status;
    }

    public ReaderConnectionInfoType getInfo() {
        return info;
    }
}
