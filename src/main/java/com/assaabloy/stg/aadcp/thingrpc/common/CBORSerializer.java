package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.binson.Binson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CBOR serializer using Jackson ObjectMapper and embedding Binson as binary
 * data.
 */
public final class CBORSerializer implements ThingRpcDomainSerializer {
	private static final Logger LOGGER = LoggerFactory.getLogger(CBORSerializer.class);

	/**
	 * Add mixins to serializer.
	 */
	private CBORSerializer() {
		// Field initializers run before the constructor body, so objectMapper is already set here
		// even though it is declared below.
		objectMapper.addMixIn(Binson.class, BinsonMixIn.class);
		objectMapper.addMixIn(IString.class, IStringMixIn.class);
	}

	/**
	 * Each instance owns its own ObjectMapper, and instance() builds a new one on every call, so
	 * callers should reuse the result.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper(new CBORFactory());

	public static ThingRpcDomainSerializer init() {
		return instance();
	}

	@Override
	public byte[] toBytes(Object domainParams) {
		// Computed before the try so the finally block can log a name even for null input.
		final String cn = domainParams == null ? "null" : domainParams.getClass().getSimpleName();
		try {
			LOGGER.trace(">>>> serialize {}", cn);
			return objectMapper.writeValueAsBytes(domainParams);
		} catch (JsonProcessingException e) {
			// Failures are raised to the caller rather than returned as an empty payload.
			LOGGER.error("failed to serialize: ", e);
			throw new ThingRpcRuntimeException(e);
		} finally {
			LOGGER.trace("<<<< serialize {}", cn);
		}
	}

	@Override
	public <T> T fromBytes(final byte[] bytes, final Class<T> clazz) {
		try {
			// Null input gives null output. An empty array instead needs clazz to have an
			// accessible no-arg constructor.
			if (bytes == null) {
				return null;
			}
			if (bytes.length > 0) {
				return objectMapper.readValue(bytes, clazz);
			}
			// Zero length payload, no content, just return new instance:
			return clazz.newInstance();
		} catch (IOException | InstantiationException | IllegalAccessException e) {
			LOGGER.trace("failed to deserialize: ", e);
			// Unwraps one level so the caller sees the underlying exception, for example one
			// raised inside a custom deserializer.
			final Throwable cause = e.getCause();
			if (cause == null) {
				throw new ThingRpcRuntimeException(e);
			} else {
				LOGGER.trace("cause: {}", cause.getClass().getSimpleName());
				throw new ThingRpcRuntimeException(cause);
			}
		}
	}

	@Override
	public <T> T convertTo(Object domainParams, Class<T> clazz) {
		// Round-trips through CBOR bytes, so it inherits both the failure handling in toBytes and the
		// unwrapping in fromBytes.
		return fromBytes(toBytes(domainParams), clazz);
	}

	public static CBORSerializer instance() {
		return new CBORSerializer();
	}

	/*
	 * Mixin attaching the custom Binson serializer and de-serializer.
	 */
	@JsonSerialize(using = BinsonSerializer.class)
	@JsonDeserialize(using = BinsonDeserializer.class)
	public interface BinsonMixIn {
	}

	/**
	 * An IString is written as one flat array of alternating language and value strings.
	 */
	@JsonSerialize(using = IStringSerializer.class)
	@JsonDeserialize(using = IStringDeserializer.class)
	public interface IStringMixIn {
	}

	/*
	 * Custom Jackson de-serializer that use Binson to de-serialize. Will produce
	 * empty Binson object on any read error
	 */
	private static class BinsonDeserializer extends JsonDeserializer<Binson> {

		@Override
		public Binson deserialize(final JsonParser p, final DeserializationContext ctxt) {
			try {
				JsonToken currentToken = p.getCurrentToken();
				// Binson must arrive as an embedded binary value. Any other token, including the
				// empty string written on serialization failure, yields an empty Binson.
				if (currentToken == JsonToken.VALUE_EMBEDDED_OBJECT) {
					final byte[] bin = p.getBinaryValue();
					Binson binson = Binson.fromBytes(bin);
					if (LOGGER.isTraceEnabled()) {
						String json = binson.toPrettyJson();
						LOGGER.trace("Deserializing {} bytes\n{}", bin.length, json);
					}
					return binson;
				} else {
					p.skipChildren();
					LOGGER.trace("Deserializing Binson, expected {}, found: {}",
							JsonToken.VALUE_EMBEDDED_OBJECT, currentToken);
					LOGGER.trace(
							"Deserializing Binson, no value embedded object found. Returning empty Binson object");
					return new Binson();
				}
			} catch (Exception e) {
				// log error, return placeholder
				LOGGER.error("Exception while de-serializing binson, returning empty Binson object");
				LOGGER.error("Stacktrace: ", e);
				return new Binson();
			}
		}
	}

	/*
	 * Custom Jackson serializer for Binson
	 */
	private static class BinsonSerializer extends JsonSerializer<Binson> {

		@Override
		public void serialize(Binson value, final JsonGenerator gen, final SerializerProvider serializers)
				throws IOException {
			try {
				if (LOGGER.isTraceEnabled()) {
					LOGGER.trace("Serializing binson: {}", value.toPrettyJson());
				}
				// Writes the Binson byte encoding as a single CBOR binary value.
				gen.writeBinary(value.toBytes());
			} catch (Exception e) {
				// log error, return placeholder
				LOGGER.error("Exception while serializing Binson, reason: {}, writing empty string", e.getMessage());
				LOGGER.error("Stacktrace:", e);
				// The deserializer turns this empty string back into an empty Binson.
				gen.writeString("");
			}
		}
	}

	/*
	 * Custom Jackson de-serializer that use IString abstraction.
	 */
	private static class IStringDeserializer extends JsonDeserializer<IString> {
		@Override
		public IString deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
			final List<String> infoStrings = new ArrayList<>();

			// Reads scalar tokens until END_ARRAY, which is not scalar. An odd count drops the
			// last element, and an empty array makes build() throw IllegalStateException.
			while (p.nextToken().isScalarValue()) {
				infoStrings.add(p.getText());
			}
			final String[] strings = infoStrings.toArray(new String[0]);
			return IString.builder().withLangsAndValues(strings).build();
		}
	}

	/*
	 * Custom Jackson serializer that support IString, enables multi language string
	 * support in a compact way.
	 */
	private static class IStringSerializer extends JsonSerializer<IString> {
		@Override
		public void serialize(IString istring, final JsonGenerator gen, final SerializerProvider serializers)
				throws IOException {
			try {
				gen.writeStartArray();
				for (String jsonPart : istring.asArray()) {
					gen.writeString(jsonPart);
				}
				gen.writeEndArray();
			} catch (Exception e) {
				// log error, return placeholder
				LOGGER.error("Exception while serializing IString:", e);
				// On failure an empty string is written in place of the array.
				gen.writeString("");
			}
		}
	}

}
