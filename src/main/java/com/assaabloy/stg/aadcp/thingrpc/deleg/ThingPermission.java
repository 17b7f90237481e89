/*
 * Immutable description of one permission: an id string plus localized name and doc texts, read
 * and written as JSON in id, name, doc order. Instances come only from Builder.build, which
 * requires an id and fills in missing texts from it. Lombok's @Value makes the fields final and
 * generates equality over all three.
 */
package com.assaabloy.stg.aadcp.thingrpc.deleg;

import com.assaabloy.stg.aadcp.thingrpc.common.IString;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

/**
 * The permission id is the permission code that would be exposed in the
 * delegation "p" field value (permutation values).
 */
@Value
@JsonPropertyOrder({"id", "name", "doc"})
@JsonDeserialize(builder = ThingPermission.Builder.class)
public class ThingPermission implements ThingRpcSerializable {

    public static final String ROOT_PERMISSION_ID = "root";
    public static final String PUBLIC_PERMISSION_ID = "public";
    // Wildcard id; GlobalPermissionSet.contains treats a granted name equal to it as matching any
    // requested permission.
    public static final String ANY_PERMISSION_ID = "*";

    public static final String READ_PERMISSION_ID = "read";

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private IString name;

    @JsonProperty("doc")
    private IString doc;

    ThingPermission(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.doc = builder.doc;
    }

    public String id() {
        return id;
    }

    public IString name() {
        return name;
    }

    public IString doc() {
        return doc;
    }

    public static Builder builder() {
        return new Builder();
    }

    // The empty prefix lets Jackson map the JSON keys id, name and doc directly onto the builder
    // methods of the same names.
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        private String id;
        private IString name;
        private IString doc;

        Builder() {
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder doc(IString doc) {
            this.doc = doc;
            return this;
        }

        public Builder name(IString name) {
            this.name = name;
            return this;
        }

        /**
         * For id "read" with no texts set, name becomes IString.en("read") and doc becomes
         * IString.en("thing permission: read"). The defaults are written into the builder itself,
         * so a reused builder keeps them even if id is later changed.
         */
        public ThingPermission build() {
            if (this.id == null) {
                throw new IllegalStateException("missing id");
            }
            if (name == null) {
                name = IString.en(this.id);
            }
            if (doc == null) {
                doc = IString.en("thing permission: " + this.id);
            }
            return new ThingPermission(this);
        }
    }
}
