/*
 * Holds the request and response payloads of the getDeviceIdentity conversation as immutable
 * Lombok value classes. Jackson reads each one through its nested Builder, which Lombok fills with
 * one method per field. The empty-prefix @JsonPOJOBuilder makes Jackson call those methods by the
 * bare JSON key.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Builder;
import lombok.Value;

/**
 * GetDeviceIdentity conversation
 */
public final class GetDeviceIdentity {
  /**
   * getDeviceIdentity conversation name
   */
  public static final String CONV_NAME = "getDeviceIdentity";

  /**
   * Private so the outer class serves only as a holder for the name constant and the nested
   * payload types.
   */
  private GetDeviceIdentity() {
    // hide constructor
  }

  /**
   * getDeviceIdentity request
   */
  @Value
  @lombok.Builder(builderClassName = "Builder")
  @JsonDeserialize(builder = Request.Builder.class)
  public static final class Request implements ThingRpcSerializable {
    @JsonProperty("cert")
    boolean cert;

    @JsonProperty("n")
    byte[] n;

    /**
     * {@link Request} jackson builder
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static final class Builder {

    }
  }

  /**
   * getDeviceIdentity response
   */
  @Value
  @lombok.Builder(builderClassName = "Builder")
  @JsonDeserialize(builder = Response.Builder.class)
  public static final class Response implements ThingRpcSerializable {


    @JsonProperty("certificate")
    byte[] certificate;

    @JsonProperty("doc")
    String doc;

    @JsonProperty("publicKey")
    byte[] publicKey;

    @JsonProperty("signature")
    public byte[] signature;

    @JsonProperty("type")
    int type;

    /**
     * {@link Response} jackson builder
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static final class Builder {

    }
  }
}
