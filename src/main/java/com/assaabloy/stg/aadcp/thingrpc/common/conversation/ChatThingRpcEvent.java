/*
 * Carries a single chat message string as a serializable event. It is built only through Builder,
 * which Jackson also uses to read the "message" property. Equality and hashing depend on the
 * message alone, and a null message is allowed.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Chat event object.
 *
 * @see ThingRpcSerializable
 */
@JsonDeserialize(builder = ChatThingRpcEvent.Builder.class)
public final class ChatThingRpcEvent implements ThingRpcSerializable {

    @JsonProperty(value = "message")
    private final String message;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ChatThingRpcEvent)) {
            return false;
        }
        ChatThingRpcEvent other = (ChatThingRpcEvent) o;
        String thisMessage = getMessage();
        String otherMessage = other.getMessage();
        // Null-safe comparison: two events with null messages are equal, and a null message never
        // equals a non-null one.
        if (thisMessage == null ? otherMessage != null : !thisMessage.equals(otherMessage)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String thisMessage = getMessage();
        // A null message hashes to 59 + 43 = 102; otherwise the result is 59 plus the string's
        // hash.
        return 59 + (thisMessage == null ? 43 : thisMessage.hashCode());
    }

    @Override
    public String toString() {
        return "ChatThingRpcEvent(message=" + getMessage() + ")";
    }

    ChatThingRpcEvent(String message) {
        this.message = message;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getMessage() {
        return message;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        private String message;

        Builder() {}

        public ChatThingRpcEvent build() {
            return new ChatThingRpcEvent(message);
        }

        /**
         * Maps the JSON "message" property onto this setter during deserialization.
         */
        @JsonProperty("message")
        public Builder message(String message) {
            this.message = message;
            return this;
        }

        @Override
        public String toString() {
            return "ChatThingRpcEvent.Builder(message=" + message + ")";
        }
    }
}
