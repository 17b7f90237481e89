package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.SeosInputStream;

import java.util.Arrays;

import org.junit.Test;

/**
 * Personalisation of an authentication keyset: the issuer sends it with its keys protected under the
 * transport keys, the vault parses it through its own parser (JCA keys), stores and reloads it, and
 * the vault and the issuer then derive the same session keys from the keyset's keys.
 */
public class KeysetPersonalisationTest {
    private static final EncryptionAlgorithm AES = EncryptionAlgorithm.AES_128;

    private static byte[] bytes(int first) {
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (first + 7 * i);
        }
        return key;
    }

    /** The issuer's side (BouncyCastle keys): flags, protected keys, then the CMAC of both. */
    private static byte[] issuedKeyset(SymmetricKey transportMac, SymmetricKey transportEnc, byte[] macKey, byte[] prk) {
        byte[] flags = new AuthenticationKeysetFlags.Builder().withContact(true).withContactless(true).build().encodeRaw();
        byte[] body = ByteUtils2.concat(flags, transportEnc.protect(Arrays.asList(
                new SymmetricKeyBc(AES, macKey), new SymmetricKeyBc(AES, prk))));
        byte[] value = ByteUtils2.concat(body, transportMac.cmac(body));
        return TlvBuilder2.create().tlv(KeyNumber.KEY_1.seosTag().tag(), value).toByteArray();
    }

    private static AuthenticationKeyset read(byte[] tlv, SafeOptional<SymmetricKeyPair> transport) throws Exception {
        try (SeosInputStream in = new SeosInputStream(tlv)) {
            in.addCustomDataParser(new AuthenticationKeyset.Parser(transport, ApplicationSettings.customSettings, KeyFactory2.DEFAULT));
            return (AuthenticationKeyset) in.readObject();
        }
    }

    private static byte[] sessionKey(AuthenticationKeyset keyset, EccKeyParts challenges) {
        return KeyDerivation.establishSession(ApplicationSettings.customSettings, keyset, AES, HashAlgorithm.SHA_256, challenges, true)
                .keys().encryptionKey().getBytes();
    }

    @Test
    public void issuedKeysetIsStoredAndAuthenticatesWithItsKeys() throws Exception {
        byte[] macKey = bytes(1);
        byte[] prk = bytes(2);
        SymmetricKey issuerMac = new SymmetricKeyBc(AES, bytes(3));
        SymmetricKey issuerEnc = new SymmetricKeyBc(AES, bytes(4));
        SymmetricKeyPair vaultTransport = new SymmetricKeyPair(
                ApplicationSettings.customSettings.symmetricKeyWithAlgorithm(AES, bytes(3)),
                ApplicationSettings.customSettings.symmetricKeyWithAlgorithm(AES, bytes(4)));
        byte[] issued = issuedKeyset(issuerMac, issuerEnc, macKey, prk);

        AuthenticationKeyset received = read(issued, SafeOptional.of(vaultTransport));
        assertEquals(KeyNumber.KEY_1, received.getKeyNumber());
        assertArrayEquals(macKey, received.createMacKey().getBytes());
        assertArrayEquals(prk, received.createPseudoRandomKey().getBytes());

        // stored in the vault as a Seos object and loaded back, without the transport keys
        AuthenticationKeyset stored = read(received.tlvEncode(), SafeOptional.empty());
        assertEquals(KeyNumber.KEY_1.seosTag(), stored.seosTag());
        assertArrayEquals(prk, stored.createPseudoRandomKey().getBytes());

        EccKeyParts challenges = new EccKeyParts(bytes(10), bytes(11), bytes(12), bytes(13));
        AuthenticationKeyset issuerCopy = new AuthenticationKeyset(KeyNumber.KEY_1, received.getKeyFlags(), AES,
                macKey, prk, SafeOptional.empty(), SafeOptional.empty(), new byte[16], ApplicationSettings.bcSettings, KeyFactory2.DEFAULT);
        byte[] vaultSessionKey = sessionKey(stored, challenges);
        assertArrayEquals(sessionKey(issuerCopy, challenges), vaultSessionKey);
        assertFalse(Arrays.equals(vaultSessionKey, sessionKey(stored, new EccKeyParts(bytes(10), bytes(11), bytes(14), bytes(13)))));

        issued[issued.length - 1] ^= 1;
        try {
            read(issued, SafeOptional.of(vaultTransport));
            fail("a keyset whose transport MAC does not verify was accepted");
        } catch (ApduException e) {
            assertEquals(StatusWord.SECURITY_STATUS_NOT_SATISFIED, e.getStatusWord());
        }
    }
}
