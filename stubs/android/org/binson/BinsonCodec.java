/*
 * Stand-in for the Binson library (org.binson), which no registry serves: written for this project
 * from the calls that com.assaabloy.stg makes. The byte encoding shared by Binson and BinsonArray:
 * a type byte, then the value; integers and lengths little-endian in the fewest of 1, 2, 4 or 8
 * bytes; object fields in key order.
 */
package org.binson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class BinsonCodec {
    static final int BEGIN = 0x40, END = 0x41, BEGIN_ARRAY = 0x42, END_ARRAY = 0x43;
    static final int TRUE = 0x44, FALSE = 0x45, DOUBLE = 0x46, INTEGER = 0x10, STRING = 0x14, BYTES = 0x18;

    private final byte[] in;
    private int pos;

    private BinsonCodec(byte[] in) {
        this.in = in;
    }

    static void write(ByteArrayOutputStream out, Object value) {
        if (value instanceof Binson) {
            out.write(BEGIN);
            for (Map.Entry<String, Object> field : ((Binson) value).fields.entrySet()) {
                writeBytes(out, STRING, field.getKey().getBytes(StandardCharsets.UTF_8));
                write(out, field.getValue());
            }
            out.write(END);
        } else if (value instanceof BinsonArray) {
            out.write(BEGIN_ARRAY);
            for (Object element : ((BinsonArray) value).elements) {
                write(out, element);
            }
            out.write(END_ARRAY);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Double) {
            out.write(DOUBLE);
            writeLE(out, Double.doubleToLongBits((Double) value), 8);
        } else if (value instanceof Long) {
            writeInteger(out, INTEGER, (Long) value);
        } else if (value instanceof String) {
            writeBytes(out, STRING, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else {
            writeBytes(out, BYTES, (byte[]) value);
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, int type, byte[] data) {
        writeInteger(out, type, data.length);
        out.write(data, 0, data.length);
    }

    private static void writeInteger(ByteArrayOutputStream out, int type, long value) {
        int size = 0;
        while (size < 3 && (value < -(1L << (8 << size) - 1) || value >= 1L << (8 << size) - 1)) {
            size++;
        }
        out.write(type + size);
        writeLE(out, value, 1 << size);
    }

    private static void writeLE(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >>> 8 * i));
        }
    }

    static Binson parse(byte[] bytes) {
        BinsonCodec codec = new BinsonCodec(bytes);
        Object value = codec.readValue(codec.next());
        if (!(value instanceof Binson) || codec.pos != bytes.length) {
            throw new BinsonFormatException("not one Binson object");
        }
        return (Binson) value;
    }

    private int next() {
        if (pos >= in.length) {
            throw new BinsonFormatException("unexpected end of input");
        }
        return in[pos++] & 0xff;
    }

    private Object readValue(int type) {
        if (type == BEGIN) {
            Binson binson = new Binson();
            String last = null;
            for (int t = next(); t != END; t = next()) {
                if (t < STRING || t > STRING + 2) {
                    throw new BinsonFormatException("field name is not a string");
                }
                String key = (String) readValue(t);
                if (last != null && last.compareTo(key) >= 0) {
                    throw new BinsonFormatException("fields out of order at " + key);
                }
                binson.fields.put(key, readValue(next()));
                last = key;
            }
            return binson;
        } else if (type == BEGIN_ARRAY) {
            BinsonArray array = new BinsonArray();
            for (int t = next(); t != END_ARRAY; t = next()) {
                array.elements.add(readValue(t));
            }
            return array;
        } else if (type == TRUE || type == FALSE) {
            return type == TRUE;
        } else if (type == DOUBLE) {
            return Double.longBitsToDouble(readLE(8));
        } else if (type >= INTEGER && type <= INTEGER + 3) {
            return readLE(1 << type - INTEGER);
        } else if (type >= STRING && type <= STRING + 2) {
            return new String(readData(type - STRING), StandardCharsets.UTF_8);
        } else if (type >= BYTES && type <= BYTES + 2) {
            return readData(type - BYTES);
        }
        throw new BinsonFormatException("unknown type byte " + type);
    }

    private byte[] readData(int sizeCode) {
        long length = readLE(1 << sizeCode);
        if (length < 0 || length > in.length - pos) {
            throw new BinsonFormatException("bad length " + length);
        }
        byte[] data = java.util.Arrays.copyOfRange(in, pos, pos + (int) length);
        pos += (int) length;
        return data;
    }

    private long readLE(int bytes) {
        if (in.length - pos < bytes) {
            throw new BinsonFormatException("unexpected end of input");
        }
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (in[pos++] & 0xffL) << 8 * i;
        }
        // sign-extend
        int shift = 64 - 8 * bytes;
        return value << shift >> shift;
    }

    static String json(Object value, String indent) {
        if (value instanceof Binson || value instanceof BinsonArray) {
            boolean isObject = value instanceof Binson;
            StringBuilder sb = new StringBuilder(isObject ? "{" : "[");
            String inner = indent + "  ";
            Iterable<?> items = isObject ? ((Binson) value).fields.entrySet() : ((BinsonArray) value).elements;
            String separator = "\n";
            for (Object item : items) {
                sb.append(separator).append(inner);
                if (isObject) {
                    Map.Entry<?, ?> field = (Map.Entry<?, ?>) item;
                    sb.append(json(field.getKey(), inner)).append(": ").append(json(field.getValue(), inner));
                } else {
                    sb.append(json(item, inner));
                }
                separator = ",\n";
            }
            return sb.append(separator.equals("\n") ? "" : "\n" + indent).append(isObject ? "}" : "]").toString();
        } else if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        } else if (value instanceof byte[]) {
            StringBuilder sb = new StringBuilder("\"0x");
            for (byte b : (byte[]) value) {
                sb.append(String.format("%02x", b));
            }
            return sb.append('"').toString();
        }
        return String.valueOf(value);
    }

    /** The type a value has in a schema: Binson, BinsonArray, Boolean, Double, Long, String or byte[]. */
    static boolean sameType(Object a, Object b) {
        return a.getClass() == b.getClass();
    }

    static void validate(List<Object> elements, BinsonArray schema, String where) {
        if (schema.elements.isEmpty()) {
            return;
        }
        Object model = schema.elements.get(0);
        for (int i = 0; i < elements.size(); i++) {
            Object element = elements.get(i);
            if (!sameType(element, model)) {
                throw new BinsonFormatException(where + "[" + i + "] has the wrong type");
            }
            if (element instanceof Binson) {
                ((Binson) element).validate((Binson) model);
            } else if (element instanceof BinsonArray) {
                validate(((BinsonArray) element).elements, (BinsonArray) model, where + "[" + i + "]");
            }
        }
    }
}
