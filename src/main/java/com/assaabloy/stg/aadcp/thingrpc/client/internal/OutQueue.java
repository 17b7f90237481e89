/*
 * Bounded hand-off between request senders and a single writer. Senders add whole batches under a
 * shared monitor, waiting for room up to a timeout and otherwise failing with Busy. The writer
 * waits for a non-empty queue and then removes exactly the count it saw. notifyAll on the monitor
 * wakes the writer after adds and wakes the senders after takes.
 */
package com.assaabloy.stg.aadcp.thingrpc.client.internal;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class OutQueue {

    private final ArrayBlockingQueue<ThingRpcRequest> q;
    private final Object qSync;
    /**
     * Milliseconds a sender may wait for room; the package-private setter changes it.
     */
    private int waitForCapacityTimeout=1000;

    OutQueue(int capacity) {
        q = new ArrayBlockingQueue<>(capacity);
        qSync = new Object();
    }

    /**
     * Default capacity of 100 requests.
     */
    public OutQueue() {
        this(100);
    }

    public void addOne(ThingRpcRequest trRequest) {
        final ArrayList<ThingRpcRequest> trRequests = new ArrayList<ThingRpcRequest>(1);
        trRequests.add(trRequest);
        addMultiple(trRequests);
    }

    /**
     * The batch is added only if all of it fits, so its requests stay contiguous. If the thread is
     * interrupted while waiting, nothing is added and the interrupt flag is set again.
     */
    public void addMultiple(List<ThingRpcRequest> trRequests) {
        synchronized (qSync) {
            try {
                waitForCapacity(trRequests.size());
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                return;
            }
            q.addAll(trRequests);
            qSync.notifyAll();
        }
    }

    public int waitForMessages() throws InterruptedException {
        synchronized (qSync) {
            while (true) {
                final int size = q.size();
                if (size != 0) {
                    return size;
                }
                qSync.wait();
            }
        }
    }

    /**
     * size must not exceed the current count, such as the value returned by waitForMessages. Every
     * access to q holds qSync, so take never has to wait for an element here.
     */
    public ThingRpcRequest[] takeMany(int size) throws InterruptedException {
        final ThingRpcRequest[] toReturn = new ThingRpcRequest[size];
        synchronized (qSync) {
            final int qSize = q.size();
            if (size > qSize) {
                throw new IllegalArgumentException("bad size param, " + size + ", " + qSize);
            }
            for (int i = 0; i < size; i++) {
                toReturn[i] = q.take();
            }
            // Wakes senders blocked in waitForCapacity.
            qSync.notifyAll();
            return toReturn;
        }
    }

    void setWaitForCapacityTimeout(int waitForCapacityTimeout) {
        this.waitForCapacityTimeout = waitForCapacityTimeout;
    }

    /**
     * The deadline is fixed on entry, so spurious or early wakeups only shorten later waits. A
     * batch larger than the capacity can never fit and always ends in Busy after the timeout. With
     * capacity 100 and 98 queued, a batch of 3 waits until at least 3 slots are free or 1000 ms
     * pass.
     */
    private void waitForCapacity(int size) throws InterruptedException {
        synchronized (qSync) {
            final long deadline = System.currentTimeMillis() + waitForCapacityTimeout;
            while (q.remainingCapacity() < size) {
                final long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    // We timed out waiting for the queue to drain out.
                    throw new Busy("out queue was full");
                }
                // wait, no more that wait for capacity time-out msecs.
                qSync.wait(remaining);
            }
        }
    }

}
