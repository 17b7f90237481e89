/*
 * Declares a single operation that parses a byte array into a ParseResult typed by String and
 * ApduData.
 */
package app.keystore;

public interface ByteDecoder {

    public ParseResult<String, ApduData> decode(byte[] data);
}
