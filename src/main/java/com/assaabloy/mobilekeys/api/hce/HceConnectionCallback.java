/*
 * Turns each HceConnectionEvent into a call on the registered HceConnectionListener. The
 * constructor gives the base adapter the event class and a dispatcher that picks a listener method
 * from the event type's ordinal; the overrides only delegate to the base class.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;

import app.keystore.EventReceiverAdapter;

public class HceConnectionCallback extends EventReceiverAdapter<HceConnectionListener> {

    public HceConnectionCallback(Context context) {
        // The unchecked cast expects every dispatched event to be an HceConnectionEvent, the class
        // passed to the base constructor.
        super(context, HceConnectionEvent.class, (l, e) -> {
            HceConnectionEvent event = (HceConnectionEvent) e;
            // Event types by position: session opened, session closed, session info
            switch (event.getEventType().ordinal()) {
                case 0:
                    l.onHceSessionOpened();
                    break;

                case 1:
                    l.onHceSessionClosed(event.getStatus());
                    break;

                case 2:
                    l.onHceSessionInfo(event.getInfo());
                    break;

                // Unknown ordinals are ignored without notice.
                default:
                    break;
            }
        });
    }

    @Override
    public void registerReceiver(HceConnectionListener receiver) {
        super.registerReceiver(receiver);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
    }

    @Override
    public void onEvent(Object data) {
        super.onEvent(data);
    }

}
