package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.KeysetFlags;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.core.util.Function;

import java.util.Arrays;

/**
 * Splits the data of a symmetric keyset: its flags, its key data and a closing block. The closing
 * block is the keyset's IV or key check; when the keyset comes protected for transport, it is the CMAC
 * of what comes before it under the transport MAC key.
 */
public final class KeysetParsing {
    private KeysetParsing() {
    }

    public static <F extends KeysetFlags> ParsedKeyset<F> parseKeyset(SeosTag tag, byte[] value, Function<byte[], F> flagsParser) {
        F flags = flagsParser.apply(value);
        EncryptionAlgorithm algorithm = EncryptionAlgorithm.AES_128;
        int keyStart = flags.encode().length;
        int keyEnd = value.length - algorithm.blockSize();
        if (keyEnd < keyStart) {
            throw ErrorFactory.wrongLength("keyset data too short");
        }
        KeyNumber keyNumber = null;
        for (KeyNumber number : KeyNumber.values()) {
            if (number.seosTag().equals(tag)) {
                keyNumber = number;
            }
        }
        if (keyNumber == null) {
            throw ErrorFactory.wrongData("not a keyset tag " + tag);
        }
        return new ParsedKeyset<>(keyNumber, flags, algorithm, Arrays.copyOfRange(value, keyStart, keyEnd),
                Arrays.copyOfRange(value, keyEnd, value.length), Arrays.copyOf(value, keyEnd));
    }

    public static final class ParsedKeyset<F extends KeysetFlags> {
        public final KeyNumber keyNumber;
        public final F flags;
        public final EncryptionAlgorithm algorithm;
        public final byte[] keyData;
        public final byte[] iv;
        private final byte[] macedData;

        ParsedKeyset(KeyNumber keyNumber, F flags, EncryptionAlgorithm algorithm, byte[] keyData, byte[] iv, byte[] macedData) {
            this.keyNumber = keyNumber;
            this.flags = flags;
            this.algorithm = algorithm;
            this.keyData = keyData;
            this.iv = iv;
            this.macedData = macedData;
        }

        /** Whether the closing block is the CMAC, under {@code macKey}, of the flags and key data. */
        public boolean verifyMacKey(SymmetricKey macKey) {
            return Arrays.equals(macKey.cmac(macedData), iv);
        }
    }
}
