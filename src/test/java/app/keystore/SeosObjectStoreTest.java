package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.domain.AccessAdf;
import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.WritableSeosObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The vault on storage: SeosObjectStore reads its encrypted applications for a card session, and the keyset
 * change a reader's failed authentication makes is written back, so a later load sees it.
 */
public class SeosObjectStoreTest {
    private static final EncryptionAlgorithm AES = EncryptionAlgorithm.AES_128;
    private static final ApplicationSettings SETTINGS = ApplicationSettings.customSettings;
    private static final Oid OID = Oid.fromDotNotation("1.3.6.1.4.1.99.2");

    private static final class MemoryStorage implements SeosObjectStore.Storage {
        byte[] data = new byte[0];

        public byte[] read() {
            return data.clone();
        }

        public void write(byte[] bytes) {
            data = bytes.clone();
        }

        public void flush() {
            data = new byte[0];
        }
    }

    private final SymmetricKey storageKey = new SymmetricKeyBc(AES, new byte[]{5, 4, 3, 2, 1, 0, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0});
    private final SeosObjectStore.Crypto crypto = new SeosObjectStore.Crypto() {
        public byte[] encrypt(byte[] value) {
            return storageKey.encrypt(value, new byte[16], true);
        }

        public byte[] decrypt(byte[] value) {
            return storageKey.decrypt(value, new byte[16], true);
        }
    };
    private final MemoryStorage storage = new MemoryStorage();

    private SeosObjectStore store() {
        return new SeosObjectStore(crypto, storage, SETTINGS, KeyStoreSource.PASSTHROUGH, KeyFactory2.DEFAULT, false, false);
    }

    @Test
    public void failedAuthenticationIsCountedInTheStoredVault() {
        AuthenticationKeysetFlags flags = new AuthenticationKeysetFlags.Builder().withContact(true).withContactless(true).build();
        AuthenticationKeyset keyset = new AuthenticationKeyset(KeyNumber.KEY_1, flags, AES, new byte[16], new byte[16],
                SafeOptional.empty(), SafeOptional.empty(), new byte[16], SETTINGS, KeyFactory2.DEFAULT);
        Map<SeosTag, WritableSeosObject> objects = new LinkedHashMap<>();
        objects.put(OID.seosTag(), OID);
        objects.put(keyset.seosTag(), keyset);
        assertTrue(SeosObjectStore.loadStore(new AkeKeysetCollection.KeysetSnapshot(
                Collections.singletonList(new AccessAdf(objects)), AkeKeysetCollection.EMPTY), crypto, storage));

        SeosObjectStore vault = store();
        assertTrue(vault.open());
        SeosApplication application = vault.findApplication(OID.seosData()).get();
        assertEquals(0, application.authenticationKey(KeyNumber.KEY_1).get().getKeySlot());

        CommandContext card = new CommandContext(new byte[]{1}, new byte[0], SecureMode.CONTACTLESS, vault, application,
                new SymmetricKeyBc(AES, new byte[16]), false, false, "reader", new byte[0]);
        card.setObjectStore(application, false, true);
        byte[] authenticate = {(byte) 0x80, (byte) 0x87, 0x00, 0x01};
        assertEquals(StatusWord.NO_ERROR, send(card, authenticate, new byte[]{0x7C, 0x02, (byte) 0x81, 0x00}).status());
        byte[] wrongCryptogram = TlvBuilder2.create().tlv(0x7C, TlvBuilder2.create().tlv(0x82, new byte[40])).toByteArray();
        // the decoy answer goes out once the counted keyset is written
        assertEquals(StatusWord.NO_ERROR, send(card, authenticate, wrongCryptogram).status());

        SeosObjectStore reloaded = store();
        assertTrue(reloaded.open());
        AuthenticationKeyset counted = reloaded.findApplication(OID.seosData()).get().authenticationKey(KeyNumber.KEY_1).get();
        assertEquals(1, counted.getKeySlot());
        assertTrue(Arrays.equals(keyset.keyBytes().get(0), counted.keyBytes().get(0)));
    }

    private static ApduResult send(CommandContext card, byte[] header, byte[] data) {
        ApduCommand2 command = new ApduCommand2(new ApduCommand(header, data, 0));
        AkeResult result;
        try {
            result = card.nextAkeStep(command).process(card);
        } catch (ApduException e) {
            result = new ApduResponse(new byte[0], e.getStatusWord());
        }
        return card.transmit(result, command.isSecured(), 0);
    }
}
