package com.assaabloy.stg.android.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Basic handler that automatically creates and uses a background handler thread.
 *
 * <p>Exceptions thrown by posted callbacks are logged and ignored so that the thread keeps running.
 */
public class BackgroundThreadHandler extends Handler {

    private static final String TAG = BackgroundThreadHandler.class.getSimpleName();
    private static final String THREAD_NAME =
            BackgroundThreadHandler.class.getSimpleName() + ".thread";

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger(0);

    /**
     * When set, returned by {@link #createInstance()} instead of a new handler.
     */
    private static volatile Handler handlerOverride;

    private BackgroundThreadHandler(Looper looper) {
        super(looper);
    }

    /**
     * Creates a {@link Handler} instance that always runs all messages and callbacks on a separate
     * thread.
     *
     * @return The handler.
     */
    public static Handler createInstance() {
        // When an override is set it is returned as is, so no thread is started and every caller
        // shares that one handler.
        if (handlerOverride != null) {
            return handlerOverride;
        }

        // Each call starts its own thread, and the counter makes the names distinct, e.g.
        // "BackgroundThreadHandler.thread0", then "BackgroundThreadHandler.thread1".
        HandlerThread thread = new HandlerThread(THREAD_NAME + THREAD_COUNT.getAndIncrement());
        thread.start();

        // The thread must be started first, because getLooper waits until the started thread has
        // prepared its looper.
        return new BackgroundThreadHandler(thread.getLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Messages carrying a callback are re-dispatched as a new message whose callback is
        // wrapped so that exceptions are caught.
        Runnable callback = msg.getCallback();
        if (callback == null) {
            // No callback to wrap; dispatch unchanged.
            super.dispatchMessage(msg);
        } else {
            // The replacement message carries only the wrapped callback, and dispatching it
            // through super runs that callback at once on this thread.
            super.dispatchMessage(Message.obtain(this, wrapCallback(callback)));
        }
    }

    private Runnable wrapCallback(Runnable target) {
        return () -> {
            try {
                // Only Exception is caught here, so an Error still propagates and ends the thread.
                target.run();
            } catch (Exception e) {
                // Don't rethrow, so that the handler thread survives and later runnables still run.
                Log.wtf(TAG, "Caught exception on background thread. Ignoring...", e);
            }
        };
    }
}
