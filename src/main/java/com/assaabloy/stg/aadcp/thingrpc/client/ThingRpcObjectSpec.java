/*
 * Describes one remote object by its name, its doc text and one GetConMeta response per
 * conversation. createFromSession fills it by calling getMeta on the object, then getConMeta once
 * for each conversation name listed. The Builder collects the same parts for other callers and for
 * Jackson. The conversation descriptions become ConSpec values on demand, in stored or name order.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingType;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetConMeta;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetMeta;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThingRpcObjectSpec {

    public static final String GET_META = "getMeta";
    public static final String GET_CON_META = "getConMeta";

    private final String name;
    private final String doc;

    private final List<GetConMeta.Response> conMetas;

    ThingRpcObjectSpec(Builder builder) {
        this.name = builder.name;
        this.doc = builder.doc;
        // The builder's list is copied, so later withConMeta calls on the same builder do not
        // reach an already built spec.
        this.conMetas = new ArrayList<>(builder.conMetas);
    }

    public static boolean isFrameworkConversation(String name) {
        return GET_META.equals(name) || GET_CON_META.equals(name);
    }

    public String name() {
        return name;
    }

    public String doc() {
        return doc;
    }

    /**
     * Returns a new spec rather than changing this one; entries named getMeta or getConMeta are
     * dropped, and the rest keep their order.
     */
    public ThingRpcObjectSpec removeDefaultConversations() {
        Builder builder = builder().withName(name).withDoc(doc);
        for (GetConMeta.Response c : conMetas) {
            if (!isFrameworkConversation(c.getName())) {
                builder.withConMeta(c);
            }
        }
        return builder.build();
    }

    public List<ConSpec> conSpecsSorted() {
        List<ConSpec> conSpecs = conSpecs();
        // conSpecs() builds a fresh list on each call, so sorting it in place leaves the stored
        // order of conMetas untouched.
        sortConversations(conSpecs);
        return conSpecs;
    }

    public List<ConSpec> conSpecs() {
        // create list of ConSpec from GetConMeta.Response
        List<ConSpec> res = new ArrayList<>();
        for (GetConMeta.Response c : conMetas) {
            res.add(ConSpec.createFromGetConMetaResponse(c));
        }
        return res;
    }

    // note, type spec not in use
    public List<ThingType> thingTypes() {
        // Always returns a new empty list.
        List<ThingType> types = new ArrayList<>();
        return types;
    }

    public static ThingRpcObjectSpec createFromSession(ClientSession session, String fullName) {
        ThingRpcObject object = session.getObject(fullName);
        // One getMeta call returns the object's name, doc and conversation names, and each name
        // then costs one more getConMeta call, so an object listing 5 conversations takes 6 calls
        // in all.
        GetMeta.Response metaCall = object.call(GET_META).get(GetMeta.Response.class);
        // The name and doc come from the getMeta reply, not from fullName.
        Builder builder = builder().withDoc(metaCall.getDoc()).withName(metaCall.getName());

        for (String name : metaCall.getConversations()) {
            GetConMeta.Response getConMeta = object.call(GET_CON_META, GetConMeta.Request.builder().name(name).build()).get(GetConMeta.Response.class);
            builder.withConMeta(getConMeta);
        }

        return builder.build();
    }

    private void sortConversations(List<ConSpec> conversations) {

        Collections.sort(conversations, new Comparator<ConSpec>() {
            public int compare(ConSpec o1, ConSpec o2) {
                // Orders by String.compareTo, which compares UTF-16 code units, so uppercase sorts
                // before lowercase: 'Zap' comes before 'add'.
                return o1.name().compareTo(o2.name());
            }
        });
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder
    public static final class Builder {
        private String name;
        private String doc;
        private final List<GetConMeta.Response> conMetas = new ArrayList<>();

        Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withDoc(String doc) {
            this.doc = doc;
            return this;
        }

        public Builder withConMeta(GetConMeta.Response conMeta) {
            this.conMetas.add(conMeta);
            return this;
        }

        /**
         * Appends to any entries already added rather than replacing them.
         */
        public Builder withConMetas(List<GetConMeta.Response> conMetas) {
            this.conMetas.addAll(conMetas);
            return this;
        }

        public ThingRpcObjectSpec build() {
            return new ThingRpcObjectSpec(this);
        }
    }
}
