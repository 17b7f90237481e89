package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
