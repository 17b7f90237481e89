/*
 * Holds an event type and the session it concerns, both fixed at construction. The callback
 * switches on the type to choose which listener method gets the session.
 */
package com.assaabloy.mobilekeys.api.securesession;

import app.keystore.EmptyHolder;

public class SecureSessionEvent {

    private final SecureSessionEventType eventType;
    private final SeosSecureSession session;

    public SecureSessionEvent(EmptyHolder emptyHolder, SecureSessionEventType eventType, SeosSecureSession session) {
        this.eventType = eventType;
        this.session = session;
    }

    public SecureSessionEventType getEventType() {
        return eventType;
    }

    public SeosSecureSession getSession() {
        return session;
    }
}
