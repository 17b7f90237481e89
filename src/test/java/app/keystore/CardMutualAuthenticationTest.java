package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * A reader authenticates against a keyset the vault holds, through the card session's own command
 * processing (GENERAL AUTHENTICATE: challenge, then cryptogram), and sends its next command under
 * secure messaging with the session keys both sides derived.
 */
public class CardMutualAuthenticationTest {
    private static final EncryptionAlgorithm AES = EncryptionAlgorithm.AES_128;
    private static final ApplicationSettings SETTINGS = ApplicationSettings.customSettings;
    private static final byte[] GET_CHALLENGE = {0x7C, 0x02, (byte) 0x81, 0x00};
    private static final byte[] MAC_KEY = bytes(1, 16);
    private static final byte[] PRK = bytes(2, 16);

    private final Vault vault = new Vault();
    private CommandContext card;

    private static byte[] bytes(int first, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (first + 7 * i);
        }
        return b;
    }

    /** The vault's one application, holding key slot 1 as the keyset parser reads it. */
    private static final class Application implements SeosApplication {
        final Oid oid = Oid.fromDotNotation("1.3.6.1.4.1.99.1");
        final Map<KeyNumber, AuthenticationKeyset> keysets = new HashMap<>();

        @Override
        public Oid oid() {
            return oid;
        }

        @Override
        public SafeOptional<AuthenticationKeyset> authenticationKey(KeyNumber keyNumber) {
            return SafeOptional.ofNullable(keysets.get(keyNumber));
        }

        @Override
        public byte[] nextId() {
            return oid.seosData();
        }
    }

    /** The vault as the session sees it: it takes a command's keyset changes. */
    private static final class Vault implements ElementConfig {
        final Application application = new Application();

        @Override
        public ApplicationSettings getSettings() {
            return SETTINGS;
        }

        @Override
        public SafeOptional<SeosApplication> findApplication(byte[] oidData) {
            return containsApplication(oidData) ? SafeOptional.of(application) : SafeOptional.empty();
        }

        @Override
        public List<SeosApplication> listApplications() {
            return Collections.singletonList(application);
        }

        @Override
        public boolean containsApplication(byte[] oidData) {
            return Arrays.equals(oidData, application.oid.seosData());
        }

        @Override
        public CommandState.Status apply(CommandState state) {
            for (List<AuthenticationKeyset> changed : state.getKeysets().values()) {
                for (AuthenticationKeyset keyset : changed) {
                    application.keysets.put(keyset.getKeyNumber(), keyset);
                }
            }
            return CommandState.Status.CHANGED;
        }

        @Override
        public CommandState getCommandState() {
            return new CommandState();
        }

        @Override
        public KeysetRecord getKeysetRecord() {
            return new KeysetRecord(SafeOptional.empty(), SafeOptional.empty(), 0, Collections.emptyMap());
        }

        @Override
        public void reset() {
            application.keysets.clear();
        }
    }

    @Before
    public void openSession() throws Exception {
        AuthenticationKeysetFlags flags = new AuthenticationKeysetFlags.Builder().withContact(true).withContactless(true).build();
        byte[] stored = new AuthenticationKeyset(KeyNumber.KEY_1, flags, AES, MAC_KEY, PRK, SafeOptional.empty(), SafeOptional.empty(),
                new byte[16], SETTINGS, KeyFactory2.DEFAULT).tlvEncode();
        try (SeosInputStream in = new SeosInputStream(stored)) {
            in.addCustomDataParser(new AuthenticationKeyset.Parser(SafeOptional.empty(), SETTINGS, KeyFactory2.DEFAULT));
            AuthenticationKeyset keyset = (AuthenticationKeyset) in.readObject();
            vault.application.keysets.put(KeyNumber.KEY_1, keyset);
        }
        card = new CommandContext(new byte[]{1}, new byte[0], SecureMode.CONTACTLESS, vault, vault.application,
                new SymmetricKeyBc(AES, bytes(9, 16)), false, false, "reader", new byte[0]);
        card.setObjectStore(vault.application, false, true);
    }

    /** One APDU through the session, as the card's reader session runs it. */
    private ApduResult send(byte[] header, byte[] data) {
        ApduCommand2 command = new ApduCommand2(new ApduCommand(header, data, 0));
        AkeResult result;
        try {
            result = card.nextAkeStep(command).process(card);
        } catch (ApduException e) {
            result = new ApduResponse(new byte[0], e.getStatusWord());
        }
        return card.transmit(result, command.isSecured(), 0);
    }

    private static byte[] template(int tag, byte[] value) {
        return TlvBuilder2.create().tlv(0x7C, TlvBuilder2.create().tlv(tag, value)).toByteArray();
    }

    private static final byte[] AUTHENTICATE = {(byte) 0x80, (byte) 0x87, 0x00, 0x01};
    private static final byte[] AUTHENTICATE_SECURED = {(byte) 0x8C, (byte) 0x87, 0x00, 0x01};

    /** The reader's side of GENERAL AUTHENTICATE with the keyset's keys; returns the session keys. */
    private KeyDerivationResult authenticate(boolean spoilMac) {
        ApduResult challengeReply = send(AUTHENTICATE, GET_CHALLENGE);
        assertEquals(StatusWord.NO_ERROR, challengeReply.status());
        byte[] cardChallenge = Arrays.copyOfRange(challengeReply.data(), 4, 12);

        SymmetricKey mac = new SymmetricKeyBc(AES, MAC_KEY);
        SymmetricKey prk = new SymmetricKeyBc(AES, PRK);
        byte[] readerChallenge = bytes(20, 8);
        byte[] readerKeyPart = bytes(30, 16);
        byte[] cryptogram = mac.encrypt(ByteUtils2.concat(readerChallenge, cardChallenge, readerKeyPart), new byte[16], false);
        byte[] cryptogramMac = CryptoUtils.truncateMac(prk.cmac(cryptogram));
        if (spoilMac) {
            cryptogramMac[0] ^= 1;
        }
        ApduResult reply = send(AUTHENTICATE, template(0x82, ByteUtils2.concat(cryptogram, cryptogramMac)));
        assertEquals(StatusWord.NO_ERROR, reply.status());

        byte[] answer = Arrays.copyOfRange(reply.data(), 4, reply.data().length);
        byte[] answerCryptogram = Arrays.copyOf(answer, 32);
        byte[] plain = mac.decrypt(answerCryptogram, new byte[16], false);
        if (!spoilMac) {
            assertArrayEquals(CryptoUtils.truncateMac(prk.cmac(answerCryptogram)), Arrays.copyOfRange(answer, 32, 40));
            assertArrayEquals(ByteUtils2.concat(cardChallenge, readerChallenge), Arrays.copyOf(plain, 16));
        }
        AuthenticationKeyset readerCopy = new AuthenticationKeyset(KeyNumber.KEY_1,
                vault.application.keysets.get(KeyNumber.KEY_1).getKeyFlags(), AES, MAC_KEY, PRK,
                SafeOptional.empty(), SafeOptional.empty(), new byte[16], ApplicationSettings.bcSettings, KeyFactory2.DEFAULT);
        return KeyDerivation.establishSession(ApplicationSettings.bcSettings, readerCopy, AES, HashAlgorithm.SHA_256,
                new EccKeyParts(readerChallenge, readerKeyPart, Arrays.copyOfRange(plain, 16, 32), cardChallenge), true).keys();
    }

    private ApduResult sendSecured(KeyDerivationResult keys, byte[] data, boolean spoilMac) {
        byte[] cryptogram = keys.encryptionKey().encrypt(data, new byte[16], true);
        byte[] mac = CryptoUtils.truncateMac(keys.macKey().cmac(ByteUtils2.concat(AUTHENTICATE_SECURED, cryptogram)));
        if (spoilMac) {
            mac[0] ^= 1;
        }
        return send(AUTHENTICATE_SECURED, ByteUtils2.concat(cryptogram, mac));
    }

    @Test
    public void readerAuthenticatesAndSendsTheNextCommandUnderSecureMessaging() {
        KeyDerivationResult keys = authenticate(false);

        ApduResult reply = sendSecured(keys, GET_CHALLENGE, false);
        assertEquals(StatusWord.NO_ERROR, reply.status());
        byte[] data = reply.data();
        byte[] cryptogram = Arrays.copyOf(data, data.length - 8);
        assertArrayEquals(CryptoUtils.truncateMac(keys.macKey().cmac(ByteUtils2.concat(cryptogram, StatusWord.NO_ERROR.toBytes()))),
                Arrays.copyOfRange(data, cryptogram.length, data.length));
        byte[] plain = keys.encryptionKey().decrypt(cryptogram, new byte[16], true);
        assertArrayEquals(new byte[]{0x7C, 0x0A, (byte) 0x81, 0x08}, Arrays.copyOf(plain, 4));

        // once the channel is up, a plain command to the same keyset is refused
        assertEquals(StatusWord.SECURITY_STATUS_NOT_SATISFIED, send(AUTHENTICATE, GET_CHALLENGE).status());
    }

    @Test
    public void wrongCryptogramOpensNoChannelAndCountsAgainstTheKeyset() {
        KeyDerivationResult keys = authenticate(true);

        assertEquals(StatusWord.SECURITY_STATUS_NOT_SATISFIED, sendSecured(keys, GET_CHALLENGE, false).status());
        assertEquals(1, vault.application.keysets.get(KeyNumber.KEY_1).getKeySlot());
    }

    @Test
    public void cryptogramWithoutChallengeAndSpoiltSecureMessagingAreRefused() {
        assertEquals(StatusWord.CONDITIONS_NOT_SATISFIED, send(AUTHENTICATE, template(0x82, new byte[40])).status());

        KeyDerivationResult keys = authenticate(false);
        assertEquals(StatusWord.SECURE_MESSAGING_INCORRECT, sendSecured(keys, GET_CHALLENGE, true).status());
        // the session keys are dropped with it
        assertEquals(StatusWord.SECURITY_STATUS_NOT_SATISFIED, sendSecured(keys, GET_CHALLENGE, false).status());
    }
}
