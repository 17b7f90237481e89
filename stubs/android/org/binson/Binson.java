/*
 * Stand-in for the Binson library (org.binson), which no registry serves: written for this project
 * from the calls that com.assaabloy.stg makes. A Binson object: named fields, kept in key order,
 * holding strings, integers, doubles, booleans, bytes, objects and arrays.
 */
package org.binson;

import java.io.ByteArrayOutputStream;
import java.util.Set;
import java.util.TreeMap;

public class Binson {

    final TreeMap<String, Object> fields = new TreeMap<>();

    public Binson() {
    }

    public static Binson fromBytes(byte[] bytes) {
        return BinsonCodec.parse(bytes);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinsonCodec.write(out, this);
        return out.toByteArray();
    }

    public Binson copy() {
        return fromBytes(toBytes());
    }

    public Binson put(String key, String value) {
        return putValue(key, value);
    }

    public Binson put(String key, long value) {
        return putValue(key, value);
    }

    public Binson put(String key, double value) {
        return putValue(key, value);
    }

    public Binson put(String key, boolean value) {
        return putValue(key, value);
    }

    public Binson put(String key, byte[] value) {
        return putValue(key, value);
    }

    public Binson put(String key, Binson value) {
        return putValue(key, value);
    }

    public Binson put(String key, BinsonArray value) {
        return putValue(key, value);
    }

    /**
     * @param value a String, Long (or another integer), Double, Boolean, byte[], Binson or BinsonArray
     * @throws BinsonFormatException for any other value
     */
    public Binson putValue(String key, Object value) {
        fields.put(key, BinsonArray.checked(value));
        return this;
    }

    public Set<String> keySet() {
        return fields.keySet();
    }

    public String getString(String key) {
        return get(key, String.class);
    }

    public long getInteger(String key) {
        return get(key, Long.class);
    }

    public double getDouble(String key) {
        return get(key, Double.class);
    }

    public boolean getBoolean(String key) {
        return get(key, Boolean.class);
    }

    public byte[] getBytes(String key) {
        return get(key, byte[].class);
    }

    public Binson getObject(String key) {
        return get(key, Binson.class);
    }

    public BinsonArray getArray(String key) {
        return get(key, BinsonArray.class);
    }

    private <T> T get(String key, Class<T> type) {
        Object value = fields.get(key);
        if (!type.isInstance(value)) {
            throw new BinsonFormatException("no " + type.getSimpleName() + " field '" + key + "'");
        }
        return type.cast(value);
    }

    /**
     * Checks this object against a schema: an example object whose fields give the type each field
     * must have (array elements: the type of the example's first element). A field "x-info" in the
     * schema documents field x; with "optional" true there, x may be absent.
     *
     * @throws BinsonFormatException if this object does not fit
     */
    public void validate(Binson schema) {
        for (String key : schema.fields.keySet()) {
            if (key.endsWith("-info")) {
                continue;
            }
            Object model = schema.fields.get(key);
            Object value = fields.get(key);
            if (value == null) {
                Object info = schema.fields.get(key + "-info");
                if (info instanceof Binson && Boolean.TRUE.equals(((Binson) info).fields.get("optional"))) {
                    continue;
                }
                throw new BinsonFormatException("missing field '" + key + "'");
            }
            if (!BinsonCodec.sameType(value, model)) {
                throw new BinsonFormatException("field '" + key + "' has the wrong type");
            }
            if (value instanceof Binson) {
                ((Binson) value).validate((Binson) model);
            } else if (value instanceof BinsonArray) {
                BinsonCodec.validate(((BinsonArray) value).elements, (BinsonArray) model, key);
            }
        }
    }

    public String toPrettyJson() {
        return BinsonCodec.json(this, "");
    }
}
