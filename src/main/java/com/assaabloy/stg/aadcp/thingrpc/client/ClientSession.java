/*
 * Runs the client side of an RPC session on a byte channel. A ComHandler carries requests and
 * replies, and named object proxies turn calls into requests addressed by object name and
 * conversation name. Each call gets a ClientConi that receives its replies through a per-request
 * message handler. That ClientConi is wrapped in a CallConi whose get methods block until a
 * timeout. Event messages take a second path: the handler built in the constructor publishes them
 * to pubSub, which passes them to the listeners registered by event(). start must run before
 * getObject, getThingObject, getObjects or multi, which otherwise throw IllegalStateException;
 * close can be called any number of times and only closes the com handler of a started session.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

import com.assaabloy.stg.aadcp.thingrpc.client.internal.ClientConi;
import com.assaabloy.stg.aadcp.thingrpc.client.internal.ComHandler;
import com.assaabloy.stg.aadcp.thingrpc.client.internal.EventMessageHandler;
import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel;
import com.assaabloy.stg.aadcp.thingrpc.common.ConId;
import com.assaabloy.stg.aadcp.thingrpc.common.ConType;
import com.assaabloy.stg.aadcp.thingrpc.common.PubSub;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcEmpty;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcRequest;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcThingMessage;
import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetMeta;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetObjects;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.Login;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.ObjectResponse;
import com.assaabloy.stg.aadcp.thingrpc.deleg.SignedChain;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClientSession implements Closeable {

    /**
     * Value in milliseconds, used as the initial defaultTimeout.
     */
    public static final int FOUR_SECONDS = 4000;
    private static final String SESSION_OBJECT_NAME = "Session";
    private static final String THING_OBJECT_NAME = "Thing";

    /**
     * Milliseconds used by every get overload that takes no timeout. Handles read this field when
     * get is called, so setDefaultTimeout also affects handles that were returned earlier.
     */
    private int defaultTimeout = FOUR_SECONDS;
    /**
     * Set by start and checked by checkStarted; while it is false, close does not close the com
     * handler.
     */
    private boolean isStarted = false;
    /**
     * Routes event messages, keyed by ConId (object name plus conversation), to the listeners
     * subscribed through ObjectImp.event.
     */
    private final PubSub pubSub = new PubSub();
    private final ThingRpcDomainSerializer serializer;
    /**
     * Cache of object proxies by name. getObject fills it lazily, so repeated lookups return the
     * same instance together with its cached metadata.
     */
    private final Map<String, ThingRpcObject> objects;
    private final byte[] thingPubKey;
    /**
     * Makes close act only once: only the first caller finds false in getAndSet.
     */
    private final AtomicBoolean isClosed;
    private final ComHandler comHandler;
    /**
     * Cached reply of the Thing object's getObjects call; it stays null until getObjects first
     * needs it.
     */
    private GetObjects.Response objectsInfo;

    ClientSession(ByteChannel channel, byte[] thingPublicKey, ThingRpcDomainSerializer serializer) {
        this.serializer = serializer;
        objects = new HashMap<>();
        // Puts the Thing proxy in the cache before start; getObject still throws for it until
        // start has run.
        objects.put(THING_OBJECT_NAME, new ObjectImp(THING_OBJECT_NAME));
        thingPubKey = Util.copy(thingPublicKey);

        isClosed = new AtomicBoolean(false);

        // Each full event message from the channel is published under the ConId built from its
        // object and conversation names, which reaches the listeners registered by event().
        this.comHandler = new ComHandler(channel, new EventMessageHandler() {
            public void handleFullMessage(ThingRpcThingMessage message) {
                ConId conId = new ConId(message.getO(), message.getC());
                ClientSession.this.pubSub.publish(conId, message.getZ());
            }
        }, serializer);
        this.objectsInfo = null;
    }

    /**
     * Configures the default timeout to use. The default timeout is used when the timeout is not
     * set through a 'get' method.
     *
     * @param defaultTimeout the new default timeout
     */
    public void setDefaultTimeout(int defaultTimeout) {
        // The value is not validated; later get calls use it as milliseconds, including calls on
        // handles already returned.
        this.defaultTimeout = defaultTimeout;
    }

    /**
     * Starts the this session without any delegation chains.
     *
     * This is just a an alias for {@link #start(SignedChain...)} with no chains.
     *
     * @return this
     */
    public ClientSession startWithNoDelegations() {
        return start();
    }

    /**
     * Starts this session with zero or more delegation chains.
     *
     * @param chains any delegation chains to be used during the start procedure, or none
     * @return this
     */
    public ClientSession start(SignedChain... chains) {
        // The com handler is started before any login is sent through it. isStarted is set before
        // getObject is called because getObject runs checkStarted.
        comHandler.start();
        isStarted = true;

        // Each delegation chain is sent as one login call to the Session object.
        ThingRpcObject session = getObject("Session");

        // All logins are sent before any reply is awaited. With no chains both lists stay empty
        // and start returns right after starting the handler.
        List<CallConi> calls = new ArrayList<>(chains.length);
        for (SignedChain chain : chains) {
            calls.add(session.call("login", chain));
        }

        // Waits for the replies in the order the logins were sent, using the default timeout each
        // time. A missing reply throws Timeout while the session stays marked as started.
        for (CallConi callConi : calls) {
            callConi.get(Login.Response.class);
        }

        return this;
    }

    /**
     * Returns public key of the Thing that is connected to this session.
     *
     * @return defensive copy of the public key
     */
    public byte[] getPublicKeyOfThing() {
        return Util.copy(thingPubKey);
    }

    public void close() {
        // getAndSet returns the previous value, so any later close sees true and returns at once.
        boolean alreadyClosed = isClosed.getAndSet(true);
        if (alreadyClosed) {
            return;
        }

        // A session that was never started is still marked closed, but its com handler is left
        // untouched.
        if (!isStarted) {
            return;
        }

        comHandler.close();
    }

    /**
     * Returns all objects that can be accessed.
     *
     * @return all objects
     */
    public List<ThingRpcObject> getObjects() {
        // The object list is fetched once from the Thing object, and later calls reuse it.
        checkStarted();
        List<ObjectResponse> objectsInfo = getObjectsInfo().getObjects();
        ArrayList<ThingRpcObject> objects = new ArrayList<>(objectsInfo.size());
        for (ObjectResponse objectResponse: objectsInfo) {
            // Goes through getObject so that the cached proxies are returned, and names not seen
            // before are added to the cache.
            objects.add(getObject(objectResponse.getName()));
        }
        return objects;
    }

    /**
     * Returns the object "Thing".
     *
     * @return the object "Thing"
     */
    public ThingRpcObject getThingObject() {
        return getObject(THING_OBJECT_NAME);
    }

    /**
     * Returns the object with given name.
     *
     * @param name the name of the object
     * @return the object with given name
     */
    public ThingRpcObject getObject(String name) {
        // Throws IllegalStateException before start, even for the Thing object that the
        // constructor put in the cache.
        checkStarted();
        ThingRpcObject object = objects.get(name);
        // Names are not checked here: any name yields a proxy, which is then cached.
        if (object == null) {
            object = new ObjectImp(name);
            objects.put(name, object);
        }
        return object;
    }

    /**
     * Performs a multi call.
     *
     * @param multiCall the multi call to perform
     */
    public void multi(MultiCall multiCall) {
        checkStarted();
        // Builds one request and one ClientConi for each entry, then sends all requests in a
        // single sendRequests call, with the handlers in the same order as the requests.
        List<ThingRpcRequest.Builder> requests = new ArrayList<>(multiCall.size());
        List<ComHandler.MessageHandler> handlers = new ArrayList<>(multiCall.size());
        for (int i=0; i < multiCall.size(); i++) {
            String conName = multiCall.conName(i);
            requests.add(ThingRpcRequest.builder()
                    .withO(multiCall.getObjectName(i))
                    .withC(multiCall.conName(i))
                    .withZ(multiCall.getParams(i)));
            // Multi-call entries get no ResponseHandler, unlike ObjectImp.call.
            ClientConi coni = new ClientConi(ConType.CALL, serializer);
            handlers.add(createMessageHandler(coni));
            // The handle for entry i is stored in the MultiCall before the batch is sent.
            multiCall.setCallConi(i, createCallConi(conName, coni));
        }
        comHandler.sendRequests(requests, handlers);
    }

    /**
     * On first use this blocks on the getObjects call with the default timeout and caches the
     * reply. If that call throws, the cache stays null and the next call tries again.
     */
    private GetObjects.Response getObjectsInfo() {
        if (objectsInfo == null) {
            objectsInfo = getThingObject().call("getObjects")
                    .get(GetObjects.Response.class);
        }
        return objectsInfo;
    }

    /**
     * Checks if the underlying channel is still alive.
     *
     * @return true if the underlying channel is still alive. Otherwise false.
     */
    public boolean isAlive() {
        // Needs no start; it returns whatever the com handler reports.
        return comHandler.isAlive();
    }

    private void checkStarted() {
        if (!isStarted) {
            throw new IllegalStateException("session not started");
        }
    }

    public ComHandler getComHandler() {
        return comHandler;
    }

    public PubSub getPubSub() {
        return pubSub;
    }

    private CallConi createCallConi(String conName, ClientConi coni) {
        return new InternalCallConi(conName, coni, serializer);
    }

    /**
     * Adapter given to the com handler for each request. It passes every reply to the coni and
     * returns true only when the coni is single-round-trip and has already received its reply.
     */
    private ComHandler.MessageHandler createMessageHandler(final ClientConi coni) {
        return new ComHandler.MessageHandler() {
            @Override
            public boolean handleMessage(ThingRpcThingMessage message) {
                coni.handleMessage(message);
                return coni.isSingleRoundTrip() && coni.hasHappened();
            }
        };

    }

    /**
     * Proxy for one named object; each request it sends carries this name plus a conversation
     * name.
     */
    private class ObjectImp implements ThingRpcObject {

        private final String name;
        /**
         * Cached getMeta reply; it stays null until getDoc or getMetaResponse first needs it.
         */
        private GetMeta.Response metaResponse;

        ObjectImp(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getDoc() {
            // The first call blocks on a getMeta request, with the default timeout.
            return getMetaResponse().getDoc();
        }

        public GetMeta.Response getMetaResponse() {
            if (metaResponse == null) {
                // getObject(name) resolves to the cached proxy for this name and also enforces
                // checkStarted.
                metaResponse = getObject(name).call("getMeta").get(GetMeta.Response.class);
            }
            return metaResponse;
        }

        public CallConi call(String conName) {
            // A call without arguments sends the shared empty value as its payload.
            return call(conName, ThingRpcEmpty.instance());
        }
        public CallConi call(String conName, ThingRpcSerializable req) {
            return call(conName, req, null);
        }

        @Override
        public CallConi call(String conName, ThingRpcSerializable req, ResponseHandler handler) {
            // Sends right away and returns without waiting; the reply is awaited only when get is
            // called on the returned handle.
            ThingRpcRequest.Builder request = ThingRpcRequest.builder()
                    .withO(name)
                    .withC(conName)
                    .withZ(req);
            // The handler, which is null when one of the shorter overloads was used, goes to the
            // coni and not to the com handler.
            ClientConi coni = new ClientConi(ConType.CALL, handler, serializer);
            comHandler.sendRequest(request, createMessageHandler(coni));
            return createCallConi(conName, coni);
        }

        /**
         * Subscribes the listener under this object and conversation. The subscriber count
         * returned by subscribe decides whether a request to open the conversation is sent.
         */
        public EventConi event(final String conversation, final EventHandler listener) {
            ConId conId = new ConId(name, conversation);
            int refCount = pubSub.subscribe(conId, new PubSub.Action() {
                @Override
                public boolean runAction(ConId conId, Object message) {
                    listener.handleEvent(message);
                    // The listener's work is wrapped, and the action returns false every time.
                    return false;
                }
            });
            // For example, the second event() call for the same ConId sees a count of 2, so no
            // opening request is sent.
            boolean alreadyStarted = refCount > 1;
            if (alreadyStarted) {
                // No request was sent for this handle, so both get forms return an empty array at
                // once.
                return new EventConi() {

                    public byte[] get(long timeoutMillis) {
                        return this.get();
                    }

                    @Override
                    public byte[] get() {
                        return new byte[0];
                    }
                };
            } else {
                ThingRpcRequest.Builder request = ThingRpcRequest.builder()
                        .withO(name)
                        .withC(conversation)
                        .withZ(ThingRpcEmpty.instance());
                // The opening request is sent as a CALL conversation with an empty payload.
                final ClientConi coni = new ClientConi(ConType.CALL, serializer);
                comHandler.sendRequest(request, createMessageHandler(coni));
                return new EventConi() {

                    public byte[] get() {
                        return this.get(defaultTimeout);
                    }

                    public byte[] get(long timeoutMillis) {
                        // If no reply has arrived after the wait, Timeout is thrown; otherwise the
                        // reply is encoded back to bytes.
                        coni.waitForResponse(timeoutMillis);
                        if (!coni.hasHappened()) {
                            throw new Timeout("no response from '" + conversation
                                    + "' within " + timeoutMillis + " millis");
                        }
                        Object response = coni.checkAndExtractResponse();
                        return serializer.toBytes(response);
                    }
                };
            }
        }
    }

    /**
     * Handle over one ClientConi. Each get blocks until the reply arrives or the timeout passes,
     * then returns raw bytes or converts the reply to the requested type.
     */
    class InternalCallConi implements CallConi {

        private final String conversation;
        private final ClientConi coni;
        private final ThingRpcDomainSerializer serializer;

        InternalCallConi(String conversation, ClientConi coni, ThingRpcDomainSerializer serializer) {
            this.conversation = conversation;
            this.coni = coni;
            this.serializer = serializer;
        }

        public byte[] get() {
            // Reads defaultTimeout when called, so a later setDefaultTimeout applies here too.
            return get(defaultTimeout);
        }

        public byte[] get(long timeoutMillis) {
            Object response = getResponseObject(timeoutMillis);
            return serializer.toBytes(response);
        }

        public <T> T get(long timeoutMillis, Class<T> expectedType) {
            Object response = getResponseObject(timeoutMillis);
            return serializer.convertTo(response, expectedType);
        }

        public <T> T get(Class<T> expectedType) {
            Object response = getResponseObject(defaultTimeout);
            return serializer.convertTo(response, expectedType);
        }

        /**
         * Checks without waiting whether the reply has arrived.
         */
        public boolean hasResponse() {
            return coni.hasHappened();
        }

        private Object getResponseObject(long timeoutMillis) {
            // False from waitForResponse means no reply came within timeoutMillis; it becomes a
            // Timeout that names the conversation.
            if (!coni.waitForResponse(timeoutMillis)) {
                throw new Timeout("no response from '" + conversation
                        + "' within " + timeoutMillis + " millis");
            }
            return coni.checkAndExtractResponse();
        }
    }

    /**
     * Returns a builder for ClientSession.
     *
     * @param serializer the serializer to use when encoding and decoding
     * @return a builder for ClientSession
     */
    public static Builder builder(ThingRpcDomainSerializer serializer) {
        return new Builder(serializer);
    }

    /**
     * Builder for the ClientSession.
     */
    public static class Builder {
        /**
         * build does not check that byteChannel and thingPublicKey were set; fields left unset are
         * passed to the constructor as null.
         */
        private ByteChannel channel;
        private byte[] thingPub;
        private final ThingRpcDomainSerializer serializer;

        Builder(ThingRpcDomainSerializer serializer) {
            this.serializer = serializer;
        }

        /**
         * Set the byte channel.
         *
         * @param channel the byte channel the session will operate on
         * @return this
         */
        public Builder byteChannel(ByteChannel channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Set the public key of the Thing.
         *
         * @param publicKey the public key of the Thing
         * @return this
         */
        public Builder thingPublicKey(byte[] publicKey) {
            this.thingPub = Util.copy(publicKey);
            return this;
        }

        /**
         * Builds the ClientSession.
         *
         * @return the built ClientSession
         */
        public ClientSession build() {
            return new ClientSession(channel, thingPub, serializer);
        }

    }

}
