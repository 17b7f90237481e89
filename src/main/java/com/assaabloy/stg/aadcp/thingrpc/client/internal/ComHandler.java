/*
 * Runs a client session over a ByteChannel with two daemon threads. Callers queue requests into an
 * OutQueue, each tagged with a fresh cid and registered with a MessageHandler. The write thread
 * drains the queue, puts a protocol indicator in front of the very first batch, and serializes and
 * writes frames. The read thread decodes incoming frames and routes them by 'i': cid 0 goes to the
 * EventMessageHandler, other cids to their registered handler. An error or close on either side
 * goes through closeHard, which stops both loops, releases pending handlers and closes the
 * channel, after which sends fail.
 */
package com.assaabloy.stg.aadcp.thingrpc.client.internal;

import com.assaabloy.stg.aadcp.thingrpc.common.BadPeer;
import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel;
import com.assaabloy.stg.aadcp.thingrpc.common.ComException;
import com.assaabloy.stg.aadcp.thingrpc.common.ProtocolIndicator;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcEmpty;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcRequest;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcThingMessage;
import com.assaabloy.stg.aadcp.thingrpc.common.ToWaitFor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComHandler.class);
    private static final String SESSION_OBJECT_NAME = "Session";
    private static final String CLOSE_CON_NAME = "close";
    private static final long EVENT_CID = 0;
    /**
     * Make close send its close request at most once and closeHard run its teardown at most once,
     * whichever thread arrives first.
     */
    private final AtomicBoolean closeMessageSent = new AtomicBoolean(false);
    private final AtomicBoolean closeHardCalled = new AtomicBoolean(false);
    final private ByteChannel channel;
    final private ThingRpcDomainSerializer serializer;
    /**
     * Pending handlers keyed by cid; every access synchronizes on this map because the read thread
     * and the sending threads share it.
     */
    private final HashMap<Long, MessageHandler> messageHandlers;

    /**
     * Guarded by createCid's lock on this object.
     */
    private long nextCid;

    private final EventMessageHandler eventMessageHandler;
    private final Thread readThread;
    private final Thread writeThread;
    private final OutQueue outQueue;

    /**
     * Volatile because closeHard clears it from any thread, while both loops and sendChecking poll
     * it.
     */
    private volatile boolean isAlive = true;
    /**
     * Set by the matching thread when it dies of a ComException; every later send then reports it
     * as the cause.
     */
    private ComException readComException = null;
    private ComException writeComException = null;
    private static final String PROTOCOL_INDICATOR_THING_RPC_V1 = "TRPCv1----";

    /**
     * Read and written only on the write thread.
     */
    private boolean hasSentProtocolIndicator = false;
    /**
     * No-op default until setComCallback replaces it.
     */
    private ComCallback comCallback = new ComCallback() {

        @Override
        public void done() {
            // noop

        }

        @Override
        public void readMessage(ThingRpcThingMessage message) {
            // noop

        }

        @Override
        public void wroteMessage(ThingRpcSerializable message) {
            // noop

        }
    };

    /**
     * Threads are created here but only launched by start.
     */
    public ComHandler(ByteChannel channel, EventMessageHandler eventMessageHandler, ThingRpcDomainSerializer serializer) {
        nextCid = 10;
        this.serializer = serializer;
        this.messageHandlers = new HashMap<>();
        this.eventMessageHandler = eventMessageHandler;
        this.channel = channel;

        this.readThread = new Thread(new Runnable() {

            @Override
            public void run() {
                runReadThread();
            }

        });
        readThread.setName(readThread.getName() + "-ConiHandler-readThread");
        readThread.setDaemon(true);

        this.writeThread = new Thread(new Runnable() {

            @Override
            public void run() {
                runWriteThread();
            }

        });
        writeThread.setName(writeThread.getName() + "-ConiHandler-writeThread");
        writeThread.setDaemon(true);

        outQueue = new OutQueue();

    }

    public void start() {
        readThread.start();
        writeThread.start();
    }

    public void setComCallback(ComCallback comCallback) {
        this.comCallback = comCallback;
    }

    /**
     * Sends a Session.close request with an empty payload and waits up to 1500 ms for any reply on
     * its cid. A full queue or a dead session is logged and ignored, and closeHard runs in every
     * case.
     */
    public void close() {
        final boolean hasSentOnce = closeMessageSent.getAndSet(true);
        if (!hasSentOnce) {
            final ThingRpcRequest.Builder trrqBuilder = ThingRpcRequest.builder().withO(SESSION_OBJECT_NAME).withC(CLOSE_CON_NAME)
                    .withZ(ThingRpcEmpty.instance());
            final ToWaitFor toWaitFor = new ToWaitFor();
            try {
                this.sendRequest(trrqBuilder, new ComHandler.MessageHandler() {

                    @Override
                    public boolean handleMessage(ThingRpcThingMessage fullMessage) {
                        toWaitFor.reportHappened();
                        return true;
                    }
                });
                // The wait result is not checked, so a timeout proceeds to closeHard just as a
                // reply does.
                toWaitFor.waitForIt(1500L);
            } catch (Busy busy) {
                LOGGER.debug("Busy while closing, ignoring", busy);
            } catch (ComException comException) {
                LOGGER.debug("Session already down while closing, ignoring", comException);
            } finally {
                closeHard();
            }
        }
    }

    private void closeHard() {
        // Cleared first so both loops stop and new sends fail in sendChecking, and before the
        // guard, so that close returns a dead session even when a thread's closeHard came first.
        isAlive = false;
        if (closeHardCalled.getAndSet(true)) {
            return;
        }
        // Interrupting wakes the write thread if it is waiting inside OutQueue. Each registered
        // handler is then fed an internal "closing" message, so callers waiting on replies are
        // released.
        readThread.interrupt();
        writeThread.interrupt();
        synchronized (messageHandlers) {
            for (Map.Entry<Long, MessageHandler> entry : messageHandlers.entrySet()) {
                entry.getValue().handleMessage(ThingRpcThingMessage.internal("closing"));
            }
        }
        // Each thread gets at most 500 ms to finish before the channel is closed and done is
        // signalled; if the caller is interrupted, its interrupt flag is restored and the teardown
        // continues.
        try {
            writeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            readThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        channel.close();
        comCallback.done();
    }

    public boolean isAlive() {
        return isAlive;
    }

    /**
     * The handler is registered before the request is queued so that a fast reply finds it; on
     * Busy the registration is undone and Busy is rethrown.
     */
    public void sendRequest(ThingRpcRequest.Builder trRequestBuilder, MessageHandler messageHandler) {
        final long cid = createCid();
        final ThingRpcRequest trRequest = trRequestBuilder.withI(cid).build();
        synchronized (messageHandlers) {
            messageHandlers.put(trRequest.getI(), messageHandler);
        }
        try {
            send(trRequest);
        } catch (Busy busy) {
            synchronized (messageHandlers) {
                messageHandlers.remove(trRequest.getI());
            }
            throw busy;
        }
    }

    /**
     * Cids are assigned and handlers registered under one lock, so the batch gets consecutive
     * cids, e.g. 10, 12, 14 for three builders. The batch is then queued as a unit, waiting for
     * room for all of it, and on Busy every registration is removed.
     */
    public void sendRequests(List<ThingRpcRequest.Builder> builders, List<MessageHandler> messageHandlers) {
        final int size = builders.size();
        if (size != messageHandlers.size()) {
            // builders.get(i) is paired with messageHandlers.get(i), so both lists must have the
            // same length.
            throw new AssertionError("size mismatch");
        }
        final List<ThingRpcRequest> trRequests = new ArrayList<ThingRpcRequest>(size);
        synchronized (this.messageHandlers) {
            for (int i = 0; i < size; i++) {
                long cid = createCid();
                trRequests.add(builders.get(i).withI(cid).build());
                this.messageHandlers.put(cid, messageHandlers.get(i));
            }
        }
        try {
            send(trRequests);
        } catch (Busy busy) {
            synchronized (this.messageHandlers) {
                for (ThingRpcRequest trRequest : trRequests) {
                    this.messageHandlers.remove(trRequest.getI());
                }
            }
            throw busy;
        }
    }

    public void send(ThingRpcRequest trRequest) {
        sendChecking();

        // enqueue. if out queue is full, wait for stuff to be written,
        // and then throw exception.
        outQueue.addOne(trRequest);
    }

    private void send(List<ThingRpcRequest> trRequests) {
        sendChecking();
        outQueue.addMultiple(trRequests);
    }

    /**
     * Errors recorded by the threads are checked first, write before read, so the caller sees the
     * underlying cause rather than only the dead session.
     */
    private void sendChecking() {
        if (writeComException !=null) {
            throw new ComException("write com exception", writeComException);
        }
        if (readComException !=null) {
            throw new ComException("read com exception", readComException);
        }

        if (!isAlive) {
            throw new ComException("session is not alive");
        }
    }

    private void runReadThread() {

        isAlive = true;

        // Any exit of the loop, by a ComException or otherwise, ends in closeHard; a ComException
        // is kept for sendChecking and logged at info level.
        try {
            runReadThreadReally();
        } catch (ComException comException) {
            readComException = comException;
            LOGGER.info("ComException: {}", comException.getMessage());
            LOGGER.trace("Stacktrace: ", comException);
        } finally {
            closeHard();
        }
    }

    /**
     * Each iteration turns one frame into a message, tells the callback before validating it, and
     * dispatches by 'i'. A missing 'i', or an 'i' with no registered handler, throws BadPeer and
     * ends the loop.
     */
    private void runReadThreadReally() {
        while (isAlive) {
            final byte[] frame = channel.read();
            final ThingRpcThingMessage trThingMessage = serializer.fromBytes(frame, ThingRpcThingMessage.class);
            comCallback.readMessage(trThingMessage);
            if (trThingMessage.getI() == null) {
                throw new BadPeer("missing 'i' in message from host");
            }
            final long i = trThingMessage.getI();
            LOGGER.trace("runReadThreadReally: received message: i: {}, o: {}, c: {}", trThingMessage.getI(),
                    trThingMessage.getO(), trThingMessage.getC());
            // Cid 0 is reserved for events; createCid starts at 10 and steps by 2, so request cids
            // stay clear of it.
            if (i == EVENT_CID) {
                this.eventMessageHandler.handleFullMessage(trThingMessage);
            } else {
                final MessageHandler messageHandler;
                synchronized (messageHandlers) {
                    messageHandler = messageHandlers.get(i);
                }
                if (messageHandler == null) {
                    throw new BadPeer("got message from host for non-existant coni, " + i);
                }
                // A handler that still expects messages on this cid returns false and stays
                // registered; returning true removes it.
                final boolean remove = messageHandler.handleMessage(trThingMessage);
                if (remove) {
                    synchronized (messageHandlers) {
                        messageHandlers.remove(i);

                    }
                }
            }
        }
    }

    /**
     * A ComException is stored for sendChecking, an interrupt is restored on the thread, and
     * closeHard runs on every exit.
     */
    private void runWriteThread() {
        try {
            runWriteThreadReally();
        } catch (InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
        } catch (ComException comException) {
            writeComException = comException;
        } finally {
            closeHard();
        }
    }

    /**
     * Takes everything queued when woken, so several requests go out in one channel.write call.
     * The first batch gets a protocol indicator in front: a first batch of 3 requests becomes 4
     * frames, with the indicator at index 0. The callback hears of each written message, indicator
     * included, only after the write returns.
     */
    private void runWriteThreadReally() throws InterruptedException {
        while (isAlive) {
            final int size = outQueue.waitForMessages();
            ThingRpcSerializable[] objectMessages = outQueue.takeMany(size);
            int finalSize = size;
            if (!hasSentProtocolIndicator) {
                hasSentProtocolIndicator = true;
                objectMessages = addProtocolIndicator(objectMessages);
                finalSize = objectMessages.length;
            }
            // convert into bytes and write.
            final byte[][] dataFrames = new byte[finalSize][];
            for (int j = 0; j < finalSize; j++) {
                final byte[] dataFrame = serializer.toBytes(objectMessages[j]);
                dataFrames[j] = dataFrame;
            }
            channel.write(false, dataFrames);
            for (ThingRpcSerializable message : objectMessages) {
                comCallback.wroteMessage(message);
            }
        }
    }

    /**
     * Returns a new array one slot longer, with the indicator first and the messages shifted by
     * one; the input array is left untouched.
     */
    private ThingRpcSerializable[] addProtocolIndicator(ThingRpcSerializable[] objectMessages) {
        final ThingRpcSerializable[] newOM = new ThingRpcSerializable[objectMessages.length + 1];
        final ProtocolIndicator protocolIndicator = ProtocolIndicator.builder().withA(PROTOCOL_INDICATOR_THING_RPC_V1)
                .build();
        newOM[0] = protocolIndicator;
        System.arraycopy(objectMessages, 0, newOM, 1, objectMessages.length);
        return newOM;
    }

    /**
     * Locks this object rather than the map, since sendRequest calls it outside the map lock; it
     * yields 10, 12, 14 and so on.
     */
    private synchronized long createCid() {
        final long toReturn = nextCid;
        nextCid += 2;
        return toReturn;
    }

    public interface MessageHandler {
        /**
         *
         * @return true if the MessageHandler has handled all messages delivered
         *         to it, and no more messages with the same cid can be
         *         expected; false if more messages (e.g. events or responses)
         *         can be expected to arrive with the cid of the request
         *         initiating this MessageHandler.
         */
        boolean handleMessage(ThingRpcThingMessage message);

    }

    /**
     * Observer for session traffic: readMessage sees every decoded frame before validation,
     * wroteMessage sees each object after it is written, and done is called after the channel is
     * closed.
     */
    public static interface ComCallback {

        void readMessage(ThingRpcThingMessage message);

        void wroteMessage(ThingRpcSerializable message);

        void done();
    }

}
