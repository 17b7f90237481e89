/*
 * Describes a conversation: its name, documentation, type, permission and exception lists, and
 * four payload objects (res, req, event and result). Response is filled through its Builder. Each
 * payload defaults to the empty ThingRpcEmpty marker, and a null argument to a payload setter is
 * ignored. JSON output uses the raw payload getters, which log each value at trace level. The
 * Binson getters, which JSON skips, return the payload only when it is exactly a Binson object and
 * an empty Binson otherwise. Request carries just the conversation name to look up.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcEmpty;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.binson.Binson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Meta data on every conversation object
 *
 * @see ThingRpcSerializable
 */
public final class GetConMeta {
    /** Conversation interface name identifier. */
    public static final String CONV_NAME = "getConMeta";

    /**
     * Only the nested Request and Response types are meant to be used; this holder class cannot be
     * instantiated.
     */
    private GetConMeta() {}

    /**
     * @see ThingRpcSerializable
     */
    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable {
        private static final Logger LOGGER = LoggerFactory.getLogger(Response.class);

        /**
         * The permission and exception lists are copied so that later builder calls do not reach
         * this Response. The payload objects are shared with the builder.
         */
        Response(Builder builder) {
            name = builder.name;
            doc = builder.doc;
            type = builder.type;
            permissions = new ArrayList<>(builder.permissions);
            exceptions = new ArrayList<>(builder.exceptions);
            res = builder.res;
            req = builder.req;
            event = builder.event;
            result = builder.result;
        }

        private final String name;
        @JsonProperty("name")
        public String getName() {
            return name;
        }

        private final String doc;
        @JsonProperty("doc")
        public String getDoc() {
            return doc;
        }

        private final String type;
        @JsonProperty("type")
        public String getType() {
            return type;
        }

        /**
         * The getter for this list, and the one for exceptions, returns a new copy so callers
         * cannot change the stored list.
         */
        private final List<String> permissions;
        @JsonProperty("permissions")
        public List<String> getPermissions() {
            return new ArrayList<>(permissions);
        }

        private final List<String> exceptions;
        @JsonProperty("exceptions")
        public List<String> getExceptions() {
            return new ArrayList<>(exceptions);
        }

        private final Object res;
        private final Object req;
        private final Object event;
        private final Object result;

        /**
         * Jackson serializes the raw payload under "res", whatever its type. Each read also logs
         * the value at trace level, and the three getters below work the same way.
         */
        @JsonProperty("res")
        public Object getResObject() {
            logMethod("getResObject", res);
            return res;
        }
        @JsonProperty("req")
        public Object getReqObject() {
            logMethod("getReqObject", req);
            return req;
        }
        @JsonProperty("event")
        public Object getEventObject() {
            logMethod("getEventObject", event);
            return event;
        }
        @JsonProperty("result")
        public Object getResultObject() {
            logMethod("getResultObject", result);
            return result;
        }

        /**
         * JsonIgnore keeps the Binson views out of serialized output, so each payload is written
         * only once, under its raw getter.
         */
        @JsonIgnore
        public Binson getRes() {
            return getAsBinson(res, "getRes");
        }
        @JsonIgnore
        public Binson getReq() {
            return getAsBinson(req, "getReq");
        }
        @JsonIgnore
        public Binson getEvent() {
            return getAsBinson(event, "getEvent");
        }
        @JsonIgnore
        public Binson getResult() {
            return getAsBinson(result, "getResult");
        }

        // Returns the object itself if it is Binson; null and any other type give an empty Binson object.
        private static Binson getAsBinson(final Object obj, final String methodName) {
            // A null payload gives an empty Binson rather than null.
            if (obj == null) {
                LOGGER.trace("{}, object == null, returning empty Binson object", methodName);
                return new Binson();
            }

            // The check needs the class to be exactly Binson. A subclass of Binson would not match
            // and would fall through to the empty result below.
            if (obj.getClass() == Binson.class) {
                LOGGER.trace("{}, object already Binson object, returning object", methodName);
                return (Binson) obj;
            }

            // No conversion is done: every other type, including the ThingRpcEmpty default, yields
            // a new empty Binson. For example, getRes on a Response built without res returns an
            // empty Binson. Only the class name is logged.
            final String className = obj.getClass().getSimpleName();
            LOGGER.trace("{}, converting {} to Binson", methodName, className);
            return new Binson();
        }

        /**
         * Logs at trace level only, either that the payload is null, its Binson content as pretty
         * JSON, or its simple class name.
         */
        private static void logMethod(final String methodName, final Object obj) {
            if (obj == null) {
                LOGGER.trace("{}() object == null", methodName);
                return;
            }

            if (obj.getClass() == Binson.class) {
                // The level check skips building the pretty JSON when trace logging is off.
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("{}() Binson data: {}", methodName, ((Binson) obj).toPrettyJson());
                }
                return;
            }

            final String className = obj.getClass().getSimpleName();
            LOGGER.trace("{}() {}", methodName, className);
        }

        public static Builder builder() {
            return new Builder();
        }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder {
            private String doc;
            private String name;
            private String type;
            private final List<String> permissions = new ArrayList<>();
            private final List<String> exceptions = new ArrayList<>();
            private Object res;
            private Object req;
            private Object event;
            private Object result;
            /**
             * Every payload starts as the shared empty marker, so a payload that is never set is
             * still not null when build runs.
             */
            public Builder() {
                res = ThingRpcEmpty.instance();
                req = ThingRpcEmpty.instance();
                event = ThingRpcEmpty.instance();
                result = ThingRpcEmpty.instance();
            }

            public Builder name(String name) {
                this.name = name;
                return this;
            }
            public Builder doc(String doc) {
                this.doc = doc;
                return this;
            }
            public Builder type(String type) {
                this.type = type;
                return this;
            }
            /**
             * Appends to the permissions already collected, and exceptions below works the same
             * way. Passing null throws NullPointerException from addAll.
             */
            public Builder permissions(Collection<String> permissions) {
                this.permissions.addAll(permissions);
                return this;
            }
            public Builder exceptions(List<String> exceptions) {
                this.exceptions.addAll(exceptions);
                return this;
            }

            /**
             * A null argument keeps the current value, which is either the default marker or an
             * earlier non-null value. The other three payload setters follow the same rule.
             */
            public Builder res(Object res) {
                if (res != null) {
                    logMethod("Builder.res", res);
                    this.res = res;
                }
                return this;
            }
            public Builder req(Object req) {
                if (req != null) {
                    logMethod("Builder.req", req);
                    this.req = req;
                }
                return this;
            }
            public Builder event(Object event) {
                if (event != null) {
                    logMethod("Builder.event", event);
                    this.event = event;
                }
                return this;
            }
            public Builder result(Object result) {
                if (result != null) {
                    logMethod("Builder.result", result);
                    this.result = result;
                }
                return this;
            }

            public Response build() {
                if (res == null) {
                    throw new IllegalArgumentException("res can not be empty");
                }
                if (req == null) {
                    throw new IllegalArgumentException("req can not be empty");
                }
                return new Response(this);
            }
        }
    }

    /**
     * @see ThingRpcSerializable
     */
    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable {
        /**
         * Names the conversation whose metadata is requested. It is the only field, so equality
         * and hashing depend on it alone.
         */
        @JsonProperty(value = "name")
        private final String name;

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Request)) {
                return false;
            }
            Request other = (Request) o;
            String thisName = getName();
            String otherName = other.getName();
            if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String thisName = getName();
            // A null name hashes to 59 + 43 = 102.
            return 59 + (thisName == null ? 43 : thisName.hashCode());
        }

        @Override
        public String toString() {
            return "GetConMeta.Request(name=" + getName() + ")";
        }

        Request(String name) {
            this.name = name;
        }

        public static Builder builder() {
            return new Builder();
        }

        public String getName() {
            return name;
        }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder {
            private String name;

            Builder() {}

            public Request build() {
                return new Request(name);
            }

            /**
             * Maps the JSON "name" property onto this setter when Jackson builds a Request.
             */
            @JsonProperty("name")
            public Builder name(String name) {
                this.name = name;
                return this;
            }

            @Override
            public String toString() {
                return "GetConMeta.Request.Builder(name=" + name + ")";
            }
        }
    }
}
