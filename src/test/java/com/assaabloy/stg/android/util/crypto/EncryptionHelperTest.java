package com.assaabloy.stg.android.util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.assaabloy.stg.android.util.datastorage.EncryptedStorage;
import com.assaabloy.stg.android.util.datastorage.Storage;
import com.assaabloy.stg.android.util.datastorage.TempStorage;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class EncryptionHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] secret = "door code 4711".getBytes(StandardCharsets.UTF_8);

    @Before
    public void installKeyStore() {
        AndroidKeyStoreStandIn.install();
    }

    @Test
    public void encryptedStorageKeepsOnlyCipherTextAndRejectsTampering() {
        TempStorage inner = new TempStorage();
        Storage storage = new EncryptedStorage(inner, context, "storage-key");
        storage.store("code", secret);

        byte[] stored = inner.load("code");
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("4711"));
        assertArrayEquals(secret, storage.load("code"));
        assertArrayEquals(secret, new EncryptedStorage(inner, context, "storage-key").load("code"));

        stored[stored.length - 1] ^= 1;
        inner.store("code", stored);
        assertNull(storage.load("code"));
    }

    @Test
    public void dataUnderALegacyRsaWrappedKeyStillDecrypts() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        SecretKey legacyKey = new LegacyAesKeyProvider(context, keyStore).createSecretKey("legacy-key");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, legacyKey);
        byte[] old = new AesDataPackage(cipher.getIV(), cipher.doFinal(secret)).toBytes();

        EncryptionHelper helper = new EncryptionHelper(context);
        assertArrayEquals(secret, helper.aesDecrypt("legacy-key", old));
        assertNull(helper.aesDecrypt("no-such-key", old));
        assertNull(helper.aesDecrypt("legacy-key", Arrays.copyOf(old, 3)));
    }
}
