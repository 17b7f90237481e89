/*
 * Registers a fixed set of custom data parsers on a SeosInputStream and returns the same stream.
 * It converts private and symmetric keys using both the application settings and the key factory.
 * It also splits a run of concatenated tag-length entries into a list of Oid values. Every method
 * is static and no state is shared between calls.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.AccessListParser;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.MetadataFormat;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.Parsable;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers parsers for SEOS data objects and converts keys and OIDs.
 */
public final class ObjectValidator {
    private ObjectValidator() {
    }

    /**
     * Registers all custom parsers needed for SEOS data objects.
     */
    public static SeosInputStream registerParsers(
            SeosInputStream inputStream,
            SafeOptional<SymmetricKeyPair> deviceKeyPair,
            ApplicationSettings applicationSettings,
            KeyFactory2 keyFactory
    ) {
        // A local parser that claims only entries whose lfcv tag equals the metadata tag, ignoring
        // the value tag, and reads the bytes with the strict specification format.
        class MetadataParser implements Parsable<Metadata> {
            @Override
            public boolean canParse(SeosTag lfcv, SeosTag value, byte[] data) {
                return lfcv.equals(Metadata.METADATA_TAG);
            }

            @Override
            public Metadata parse(SeosTag lfcv, SeosTag value, byte[] data) {
                return MetadataFormat.SPECIFICATION_STRICT.parseContent(data);
            }
        }
        inputStream.addCustomDataParser(new MetadataParser());
        inputStream.addCustomDataParser(AccessListParser.getParser());
        // This parser and the next two receive the same device key pair, settings and key factory,
        // so all keys they parse are built through the same sources.
        inputStream.addCustomDataParser(new AuthenticationKey.Parser(deviceKeyPair, applicationSettings, keyFactory));
        inputStream.addCustomDataParser(new PrivacyKeyset.Parser(deviceKeyPair, applicationSettings, keyFactory));
        inputStream.addCustomDataParser(new KeysetParser.Parser(deviceKeyPair, applicationSettings, keyFactory));
        inputStream.addCustomDataParser(new KeyHolder.Parser());
        inputStream.addCustomDataParser(new SeosDataObject.Parser());
        inputStream.addCustomDataParser(new SeosDataObject.Reader());
        return inputStream;
    }

    /**
     * Rebuilds an EccKeyBlob through the application settings; other keys are
     * converted through the key factory, or returned as they are if unsupported.
     */
    public static EccPrivateKey toEccPrivateKey(
            ApplicationSettings applicationSettings,
            KeyFactory2 keyFactory,
            EccPrivateKey original
    ) {
        // An EccKeyBlob is rebuilt from its raw bytes through the settings and does not go through
        // the key factory.
        if (original instanceof EccKeyBlob) {
            return applicationSettings.toEccKey(original.getBytes());
        }
        try {
            // The factory parses the key bytes and the result converts the original key; the cast
            // assumes the converted key is an EccPrivateKey.
            return (EccPrivateKey) keyFactory.parsePrivateKey(original.getBytes())
                    .convert(original);
        } catch (UnsupportedOperationException e) {
            // Only UnsupportedOperationException falls back to the unchanged key; any other
            // exception from parsing or converting reaches the caller.
            return original;
        }
    }

    /**
     * Converts a key to a SymmetricKey.
     */
    public static SymmetricKey toSymmetricKey(
            ApplicationSettings applicationSettings,
            KeyFactory2 keyFactory,
            EncryptionAlgorithm algorithm,
            byte[] keyBytes
    ) {
        // Both the factory key and the settings key are built from the same algorithm and bytes;
        // the settings key is converted into the factory's form.
        return (SymmetricKey) keyFactory
                .createSymmetric(algorithm, keyBytes)
                .convert(applicationSettings.symmetricKey(algorithm, keyBytes));
    }

    /**
     * Parses a list of OIDs (Object Identifiers) from bytes.
     */
    public static List<Oid> parseOids(byte[] data) {
        List<Oid> oids = new ArrayList<>();
        int startIndex = 0;
        SafeOptional<SeosCollections.Entry> optionalEntry;
        // Each pass reads the entry at startIndex; the loop ends when no entry can be read there.
        while ((optionalEntry = SeosCollections.entryAt(data, startIndex)).isPresent()) {
            SeosCollections.Entry entry = optionalEntry.get();
            // Tag 13 is the ASN.1 RELATIVE-OID tag and tag 6 is OBJECT IDENTIFIER; any other tag
            // rejects the whole input.
            boolean isRelativeOid = entry.tag == 13;
            boolean isAbsoluteOid = entry.tag == 6;
            if (!(isRelativeOid || isAbsoluteOid)) {
                throw ErrorFactory.wrongData(StringDecoder.decode("",
                        (char) (CharSalt.value() ^ 0xfcf45af1),
                        (char) (CharSalt.value() ^ 0xfcf45aae)));
            }
            // Rejects an entry whose declared end runs past the data, so content(data) is never
            // asked for bytes that are not there.
            if (entry.end > data.length) {
                throw ErrorFactory.wrongData(StringDecoder.decode("",
                        (char) (CharPad.value() ^ 0xe5c6049),
                        (char) (CharMask.value() ^ 0x58d0506b)));
            }
            oids.add(new Oid(
                    isRelativeOid ? Oid.Type.RELATIVE : Oid.Type.FULL,
                    entry.content(data)
            ));
            // The next entry starts right after this one. For example, 06 03 aa bb cc 0D 01 dd
            // gives ends 5 and 8, producing one FULL and one RELATIVE Oid.
            startIndex = entry.end;
        }

        // Trailing bytes that do not form an entry leave startIndex short of the data length and
        // are rejected. When no entry is read at offset 0 of empty data, the result is an empty
        // list.
        if (startIndex != data.length) {
            throw ErrorFactory.wrongDataDefault();
        }

        return oids;
    }
}
