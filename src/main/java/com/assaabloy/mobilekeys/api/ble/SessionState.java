package com.assaabloy.mobilekeys.api.ble;

/**
 * The steps of a GATT session with a reader. A connection lost before data flows may be retried;
 * a session that ended (disconnected or closed) takes no more events.
 */
public enum SessionState {
    CONNECTING(true),
    CONNECTED(true),
    DISCOVERING(true),
    DISCOVERED(true),
    SUBSCRIBING(true),
    REQUESTING_MTU_UPDATE(true),
    MTU_UPDATED(true),
    REQUEST_CONNECTION_PRIORITY(true),
    TRANSMIT(false),
    RECEIVE(false),
    HANDOVER(false),
    DISCONNECTING(false),
    DISCONNECTED(false),
    CLOSED(false);

    private final boolean reconnectable;

    SessionState(boolean reconnectable) {
        this.reconnectable = reconnectable;
    }

    public boolean canReconnect() {
        return reconnectable;
    }

    public boolean isFinal() {
        return this == DISCONNECTED || this == CLOSED;
    }
}
