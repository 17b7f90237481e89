/*
 * Runs a callback with a stored target after a delay through a TaskQueue, and repeats at the fixed
 * construction delay unless built as one-shot. A start overload stores the target, sets pending
 * and queues the task. run fires only while pending, so cancel works by clearing the flag and also
 * discarding the queued task.
 */
package app.keystore;

public class CallbackTask<TCallbackObject> implements Runnable {
    private TCallbackObject target;
    private final TaskQueue scheduler;
    private final long delay;
    private final Callback<TCallbackObject> callback;
    private final boolean oneShot;
    private boolean pending;

    public CallbackTask(TaskQueue scheduler, Callback<TCallbackObject> callback, long delayMs) {
        this(scheduler, callback, delayMs, false);
    }

    public CallbackTask(TaskQueue scheduler, Callback<TCallbackObject> callback, long delayMs, boolean oneShot) {
        this.scheduler = scheduler;
        this.delay = delayMs;
        this.callback = callback;
        this.oneShot = oneShot;
        this.pending = false;
    }

    @Override
    public void run() {
        // A run that arrives after cancel finds pending false and does nothing, even if the queue
        // still delivered it.
        if (pending) {
            callback.accept(target);
            // One-shot tasks stop here; repeating tasks requeue with the field delay, not any
            // delay given to start.
            pending = !oneShot;
            if (pending) {
                scheduler.pollTask(this, delay);
            }
        }
    }

    public void start() {
        start(null, delay);
    }

    public long getDelay() {
        return delay;
    }

    public void start(TCallbackObject newTarget) {
        start(newTarget, delay);
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * The delay argument only affects this first queueing; later repeats from run use the
     * constructor's delay.
     */
    public void start(TCallbackObject newTarget, long delay) {
        target = newTarget;
        pending = true;
        scheduler.pollTask(this, delay);
    }

    public void cancel() {
        pending = false;
        scheduler.discardTask(this);
    }

    public void start(long delay) {
        start(null, delay);
    }
}
