/*
 * One-shot signal over a latch with count one: reportHappened releases every waiter, and later
 * calls change nothing.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ToWaitFor {
    private final CountDownLatch latch;

    public ToWaitFor() {
        this.latch =  new CountDownLatch(1);
    }

    public void reportHappened() {
        latch.countDown();
    }

    /**
     * Returns true if the event happened within timeout milliseconds; on timeout or interrupt it
     * returns false, setting the interrupt flag again.
     */
    public boolean waitForIt(long timeout) {

        try {
            return latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean hasHappened() {
        return latch.getCount() == 0;
    }
}
