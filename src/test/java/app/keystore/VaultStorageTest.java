package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class VaultStorageTest {

    @Test
    public void storageKeyImportedIntoTheKeyStoreSealsAndOpensASecret() {
        AndroidKeyStoreStandIn.install();
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        byte[] iv = new byte[16];
        byte[] secret = "endpoint secret 0042".getBytes(StandardCharsets.UTF_8);
        FeatureFlags flags = new FeatureFlags();

        assertTrue(flags.importKey("vault-storage-key", raw));
        assertTrue(flags.hasKey("vault-storage-key"));
        byte[] sealed = flags.getKey("vault-storage-key").encrypt(secret, iv, true);

        assertArrayEquals(new CipherSymmetricKey(EncryptionAlgorithm.AES_128, raw).encrypt(secret, iv, true), sealed);
        SymmetricKey readBack = new FeatureFlags().getKey("vault-storage-key");
        assertArrayEquals(secret, readBack.decrypt(sealed, iv, true));

        flags.deleteKey("vault-storage-key");
        assertFalse(flags.hasKey("vault-storage-key"));
        assertNull(flags.getKey("vault-storage-key"));
    }

    @Test
    public void secretIsStoredEncryptedWithTheKeyStoreKeyAndReadBack() {
        AndroidKeyStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();
        KeyStoreCrypto storage = new KeyStoreCrypto(context.getSharedPreferences("vault", Context.MODE_PRIVATE));
        byte[] secret = "endpoint secret 0042".getBytes(StandardCharsets.UTF_8);
        byte[] nonce = {1, 2, 3, 4, 5, 6, 7, 8};
        CipherPayload stored = storage.wrapData(new byte[][] {secret, nonce}, null);
        assertEquals(CryptoService.Algorithm.DEFAULT.name(), stored.getAlias());
        assertTrue(storage.hasKey(stored.getAlias()));
        assertFalse(new String(stored.getPayload(), StandardCharsets.ISO_8859_1).contains("0042"));

        byte[][] blocks = new KeyStoreCrypto(context.getSharedPreferences("vault", Context.MODE_PRIVATE)).unwrapBlocks(stored);
        assertArrayEquals(secret, blocks[0]);
        assertArrayEquals(nonce, blocks[1]);
        storage.clearAliases();
        assertFalse(storage.hasKey(stored.getAlias()));
    }

    @Test
    public void aStolenCiphertextWithALongLastBlockDecrypts() throws Exception {
        byte[] raw = new byte[16];
        byte[] plain = new byte[28];
        new SecureRandom().nextBytes(raw);
        new SecureRandom().nextBytes(plain);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
        byte[] first = aes.doFinal(plain, 0, 16);
        byte[] last = Arrays.copyOfRange(plain, 16, 32);  // the short block padded with zeros
        for (int i = 0; i < 16; i++) {
            last[i] ^= first[i];
        }
        byte[] crypt = new byte[28];
        System.arraycopy(first, 0, crypt, 0, 12);
        System.arraycopy(aes.doFinal(last), 0, crypt, 12, 16);

        assertArrayEquals(plain, new CipherSymmetricKey(EncryptionAlgorithm.AES_128, raw).decryptStealing(crypt));
    }
}
