package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.keystore.ConnectionEvent;
import app.keystore.EventReceiverAdapter;

public class ReaderConnectionCallback extends EventReceiverAdapter<ReaderConnectionListener> {

    /**
     * Adapts reader connection events to ReaderConnectionListener callbacks, one method per event
     * type.
     */
    public ReaderConnectionCallback(Context context) {
        super(context, ConnectionEvent.class, (listener, rawEvent) -> {
            ConnectionEvent event = (ConnectionEvent) rawEvent;
            switch (event.getType()) {
            case OPENED:
                listener.onReaderConnectionOpened(event.getReader(), event.getOpeningType());
                break;
            case CLOSED:
                listener.onReaderConnectionClosed(event.getReader(), event.getOpeningResult());
                break;
            case FAILED:
                listener.onReaderConnectionFailed(event.getReader(), event.getOpeningType(), event.getOpeningStatus());
                break;
            default:
                throw new Error("Switch statement not exhaustive for " + "ConnectionEvent.Type");
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
    }

    @Override
    public void registerReceiver(ReaderConnectionListener listener) {
        super.registerReceiver(listener);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
    }
}
