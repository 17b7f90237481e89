package com.assaabloy.stg.android.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handler for listeners, enabling registration and unregistration and pushing of notifications
 * to all registered listeners.
 */
public abstract class ListenerHandler<Listener> {
    private static final String TAG = "ListenerHandler";

    /**
     * One static handler serves every ListenerHandler instance, so all regular notifications run
     * on one thread in post order.
     */
    private static final Handler listenerThreadHandler = BackgroundThreadHandler.createInstance();

    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent maps let register and unregister run while a notification iterates, without
     * ConcurrentModificationException. Null client ids or listeners throw NullPointerException.
     */
    private final Map<String, Listener> internalListeners = new ConcurrentHashMap<>();
    private final Map<String, Listener> regularListeners = new ConcurrentHashMap<>();
    private final Map<String, WeakReference<Listener>> uiListeners = new ConcurrentHashMap<>();

    /**
     * @return The handler on which regular listeners are notified.
     */
    public static Handler getListenerThreadHandler() {
        return listenerThreadHandler;
    }

    protected void registerInternalListener(String clientId, Listener listener) {
        // Registering the same clientId again replaces the previous listener.
        internalListeners.put(clientId, listener);
    }

    protected void unregisterInternalListener(String clientId) {
        internalListeners.remove(clientId);
    }

    public void registerListener(String clientId, Listener listener) {
        regularListeners.put(clientId, listener);
    }

    public void unregisterListener(String clientId) {
        regularListeners.remove(clientId);
    }

    /**
     * Register an UI specific listener.
     *
     * Keeps listener in a WeakReference. If listener has already been
     * registered for clientId, it will be overwritten.
     *
     * @param clientId clientId of listener
     * @param listener object to register
     */
    public void registerUiListener(String clientId, Listener listener) {
        // The weak reference does not keep a UI listener alive. Once it is collected, it is
        // skipped when notifying.
        WeakReference<Listener> ref = new WeakReference<>(listener);
        uiListeners.put(clientId, ref);
    }


    /**
     * Unregisters a listener. Does not throw exception if no listener exists with clientId.
     *
     * @param clientId Receiver ID
     */
    public void unregisterUiListener(String clientId) {
        uiListeners.remove(clientId);
    }

    /**
     * Notifies all registered listeners.
     *
     * UI listeners are notified on the main thread and regular listeners on the listener
     * thread. Internal listeners are notified directly on the calling thread.
     *
     * @param notification notification object
     */
    protected void notifyListeners(Notification<Listener> notification) {
        // These checks avoid posting when nobody is registered. The maps are read again when the
        // task runs, so changes made in between apply.
        if (!uiListeners.isEmpty()) {
            mainThreadHandler
                    .post(() -> {
                                for (WeakReference<Listener> listenerRef : uiListeners.values()) {
                                    Listener listener = listenerRef.get();
                                    if (listener == null) {
                                        Log.v(TAG, "Weak reference to listener was null. Ignoring...");
                                    } else {
                                        notifyListenerSafely(notification, listener);
                                    }
                                }
                            }

                    );
        }

        if (!regularListeners.isEmpty()) {
            listenerThreadHandler.post(() -> {
                        for (Listener listener : regularListeners.values()) {
                            notifyListenerSafely(notification, listener);
                        }
                    }
            );
        }

        // Internal listeners run before this method returns, so they may be notified before the
        // queued UI and regular listeners.
        for (Listener il : internalListeners.values()) {
            notifyListenerSafely(notification, il);
        }
    }

    /**
     * If caught exception from listener, log and ignore it.
     *
     * <p>Prevents a broken listener from interrupting the notification of the others.
     *
     * @param notification Notification getting executed
     * @param listener     Listener to notify
     */
    private void notifyListenerSafely(Notification<Listener> notification, Listener listener) {
        try {
            notification.execute(listener);
        } catch (RuntimeException e) {
            Log.e(TAG, "Caught unexpected exception from listener " + listener, e);
        }
    }

    /**
     * Interface required when notifying listeners.
     *
     * @param <Provided> The listener type being notified.
     */
    protected interface Notification<Provided> {
        void execute(Provided notificationTarget);
    }
}
