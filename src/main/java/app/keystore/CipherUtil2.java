package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.GeneralSecurityException;

/**
 * {@link CipherUtil}'s calls as {@code CryptoProvider} makes them: a failing cipher is a storage
 * failure ({@link ApiException}); the nonce is random bytes. Written from its caller.
 */
public final class CipherUtil2 {

    private CipherUtil2() {
    }

    public static byte[] generateNonce(int length) {
        return ChallengeGenerator.randomBytes(length);
    }

    public static byte[] encrypt(byte[] data, byte[] key, byte[] nonce) throws ApiException {
        try {
            return CipherUtil.encrypt(data, key, nonce);
        } catch (GeneralSecurityException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] nonce) throws ApiException {
        try {
            return CipherUtil.decrypt(data, key, nonce);
        } catch (GeneralSecurityException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }
}
