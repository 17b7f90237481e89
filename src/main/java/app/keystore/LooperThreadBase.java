package app.keystore;

import android.os.Handler;

/**
 * A {@link TaskQueue} on a looper: subclasses start the looper and set its handler.
 */
public abstract class LooperThreadBase implements TaskQueue {

    protected volatile Handler handler;

    @Override
    public void enqueue(Runnable task) {
        handler.post(task);
    }

    @Override
    public void enqueueFirst(Runnable task) {
        handler.postAtFrontOfQueue(task);
    }

    @Override
    public void pollTask(Runnable task, long delayMs) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMs);
    }

    @Override
    public void discardTask(Runnable task) {
        handler.removeCallbacks(task);
    }
}
