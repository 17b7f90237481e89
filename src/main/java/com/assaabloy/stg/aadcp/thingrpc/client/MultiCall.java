/*
 * Collects an ordered batch of calls and event subscriptions through the nested Builder. Each item
 * holds an object name, a conversation name and either parameters or an event handler. After
 * build(), callers read each item by index and attach one CallConi per index with setCallConi. The
 * get methods then read results through the CallConi stored at that index, so setCallConi must
 * come before any get for that index.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;

import java.util.ArrayList;

import lombok.Data;

public class MultiCall {

    private final ArrayList<Item> list;
    /**
     * One slot per item, parallel to list by index; each slot stays null until setCallConi fills
     * it.
     */
    private final CallConi[] conis;

    @Data
    @lombok.Builder(builderClassName = "ItmeBuilder")
    public static final class Item {
        private final String objectName;
        private final String conversationName;
        private final ThingRpcSerializable params;
        private final EventHandler eventHandler;
    }

    public static class Builder {
        private final ArrayList<Item> list = new ArrayList<>();

        Builder() {
        }

        public Builder add(String objectName, String conversationName, ThingRpcSerializable params) {
            Item item = Item.builder().objectName(objectName).conversationName(conversationName).params(params).build();
            list.add(item);
            return this;
        }

        public Builder addEvent(String objectName, String conversationName, EventHandler eventHandler) {
            // Leaves params null, so getParams returns null for this index; add, by contrast,
            // leaves eventHandler null.
            Item item = Item.builder().objectName(objectName).conversationName(conversationName).eventHandler(eventHandler).build();
            list.add(item);
            return this;
        }
        public MultiCall build() {
            return new MultiCall(this);
        }
    }

    MultiCall(Builder builder) {
        // The builder's list is copied, so items added to the builder after build() leave this
        // batch unchanged.
        this.list = new ArrayList<>(builder.list);
        this.conis = new CallConi[list.size()];
    }

    public int size() {
        return list.size();
    }

    public String conName(int i) {
        return list.get(i).conversationName;
    }

    public ThingRpcSerializable getParams(int i) {
        return list.get(i).params;
    }

    public String getObjectName(int i) {
        return list.get(i).objectName;
    }

    public byte[] get(int index) {
        // Reads the CallConi stored at this index, so an index never passed to setCallConi fails
        // here with a NullPointerException.
        return conis[index].get();
    }

    public <T extends ThingRpcSerializable> T get(int index, Class<T> clazz) {
        return (T) conis[index].get(clazz);
    }

    public byte[] get(int index, int timeoutMs) {
        return conis[index].get(timeoutMs);
    }

    public void setCallConi(int index, CallConi callConi) {
        // Only the upper bound is checked here: with 3 items, index 3 gives
        // IllegalArgumentException, while a negative index fails in the array store itself.
        if (index >= conis.length) {
            throw new IllegalArgumentException("Index " + index + " out of bounds, max: " + conis.length);
        }
        conis[index] = callConi;
    }

    public static Builder builder() {
        return new Builder();
    }

}
