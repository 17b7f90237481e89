/*
 * Stand-in for the Binson library (org.binson), which no registry serves: written for this project
 * from the calls that com.assaabloy.stg makes. A Binson array of values of any Binson type.
 */
package org.binson;

import java.util.ArrayList;
import java.util.List;

public class BinsonArray {

    final List<Object> elements = new ArrayList<>();

    public BinsonArray() {
    }

    public BinsonArray add(String value) {
        return addValue(value);
    }

    public BinsonArray add(long value) {
        return addValue(value);
    }

    public BinsonArray add(byte[] value) {
        return addValue(value);
    }

    public BinsonArray add(Binson value) {
        return addValue(value);
    }

    private BinsonArray addValue(Object value) {
        elements.add(checked(value));
        return this;
    }

    static Object checked(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof String || value instanceof Long || value instanceof Double || value instanceof Boolean
                || value instanceof byte[] || value instanceof Binson || value instanceof BinsonArray) {
            return value;
        }
        throw new BinsonFormatException("not a Binson value: " + (value == null ? "null" : value.getClass().getName()));
    }

    public int size() {
        return elements.size();
    }

    public boolean isString(int index) {
        return elements.get(index) instanceof String;
    }

    public boolean isBytes(int index) {
        return elements.get(index) instanceof byte[];
    }

    public String getString(int index) {
        return get(index, String.class);
    }

    public long getInteger(int index) {
        return get(index, Long.class);
    }

    public double getDouble(int index) {
        return get(index, Double.class);
    }

    public byte[] getBytes(int index) {
        return get(index, byte[].class);
    }

    public Binson getObject(int index) {
        return get(index, Binson.class);
    }

    private <T> T get(int index, Class<T> type) {
        Object value = elements.get(index);
        if (!type.isInstance(value)) {
            throw new BinsonFormatException("element " + index + " is not " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
