package com.assaabloy.mobilekeys.api.network;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/**
 * A connection event of a network reader, by connection id.
 */
public class NetworkConnectionEvent {
    public enum EventType { CONNECTION_OPENED, CONNECTION_CLOSED, CONNECTION_INFO }

    private final EventType eventType;
    private final String connectionId;
    private final ReaderConnectionInfoType info;

    private NetworkConnectionEvent(EventType eventType, String connectionId, ReaderConnectionInfoType info) {
        this.eventType = eventType;
        this.connectionId = connectionId;
        this.info = info;
    }

    public static NetworkConnectionEvent connectionOpened(String connectionId) {
        return new NetworkConnectionEvent(EventType.CONNECTION_OPENED, connectionId, null);
    }

    public static NetworkConnectionEvent connectionClosed(String connectionId) {
        return new NetworkConnectionEvent(EventType.CONNECTION_CLOSED, connectionId, null);
    }

    public static NetworkConnectionEvent connectionInfo(String connectionId, ReaderConnectionInfoType info) {
        return new NetworkConnectionEvent(EventType.CONNECTION_INFO, connectionId, info);
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public ReaderConnectionInfoType getInfo() {
        return info;
    }
}
