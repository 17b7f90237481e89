/*
 * Turns SecureSessionEvent objects received by the adapter into calls on a SecureSessionListener.
 * The lambda given to the superclass casts each raw event and calls the opened or closed callback
 * with the event's session. The three overrides only forward to the superclass.
 */
package com.assaabloy.mobilekeys.api.securesession;

import android.content.Context;

import app.keystore.EventReceiverAdapter;

public class SecureSessionCallback extends EventReceiverAdapter<SecureSessionListener> {

    public SecureSessionCallback(Context context) {
        super(context, SecureSessionEvent.class, (listener, rawEvent) -> {
            SecureSessionEvent event = (SecureSessionEvent) rawEvent;
            switch (event.getEventType()) {
            case SECURE_SESSION_OPENED:
                listener.secureSessionOpened(event.getSession());
                break;
            case SECURE_SESSION_CLOSED:
                listener.secureSessionClosed(event.getSession());
                break;
            default:
                // Any event type other than opened or closed ends in an Error rather than being
                // silently dropped.
                throw new Error("Switch statement not exhaustive for " + "SecureSessionEventType");
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
    }

    @Override
    public void registerReceiver(SecureSessionListener listener) {
        super.registerReceiver(listener);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
    }
}
