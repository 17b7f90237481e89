package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.keystore.EventReceiverAdapter;

public class ReaderVisibilityCallback extends EventReceiverAdapter<ReaderVisibilityListener> {

    /**
     * Adapts reader visibility events to ReaderVisibilityListener callbacks, one method per event
     * type.
     */
    public ReaderVisibilityCallback(Context context) {
        super(context, ReaderVisibilityEvent.class, (listener, rawEvent) -> {
            ReaderVisibilityEvent event = (ReaderVisibilityEvent) rawEvent;
            switch (event.getType()) {
            case APPEARED:
                listener.onReaderAppeared(event.getReader());
                break;
            case UPDATED:
                listener.onReaderUpdated(event.getReader());
                break;
            case DISAPPEARED:
                listener.onReaderDisappeared(event.getReader());
                break;
            default:
                throw new Error("Switch statement not exhaustive for " + "ReaderVisibilityEvent.Type");
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
    }

    @Override
    public void registerReceiver(ReaderVisibilityListener listener) {
        super.registerReceiver(listener);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
    }
}
