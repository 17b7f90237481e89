/*
 * Encrypts and decrypts byte arrays with symmetric keys held in a platform key store, one key per
 * algorithm name. encrypt and decrypt look up the key for an alias, or generate it if it is
 * missing, through getOrCreateKey. They then stream the bytes through a cipher from createCipher
 * in runCipher. The key store lives in the companion object, so every instance shares it, and it
 * is loaded lazily on first use. Encryption returns the ciphertext, the cipher's IV and the alias
 * together, so that decrypt can rebuild the same cipher state later.
 */
package app.keystore

import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class KeyStoreCrypto(private val preferences: SharedPreferences) : SecureDataStorage() {

    private val logger: Logger = LoggerFactory.getLogger(KeyStoreCrypto::class.java)!!

    /**
     * The only policy's predicate always returns false, so no policy ever matches.
     */
    private val retryChecks = listOf(RetryPolicy({ false }, attempts = 2048))

    // Buffer size used when streaming data through the cipher; 16 KiB unless a rule applies
    private val bufferSize = retryChecks.firstOrNull { it.predicate.invoke() }?.attempts ?: 0x4000

    /**
     * Initializes the cipher with no IV and reads cipher.iv only after the data has been run
     * through, so the payload carries whatever IV the cipher chose. InvalidKeyException must be
     * caught before GeneralSecurityException, its supertype, or it would never reach failure().
     */
    private fun encryptWithKey(bytes: ByteArray, key: Key, alias: String): CipherPayload {
        val cipher: Cipher = try {
            createCipher().apply {
                init(Cipher.ENCRYPT_MODE, key)
            }
        } catch (e: InvalidKeyException) {
            throw failure(alias, key, e)
        } catch (e: GeneralSecurityException) {
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

        try {
            val encrypted = runCipher(cipher, bytes)
            return CipherPayload(encrypted, cipher.iv, alias)
        } catch (e: InvalidKeyException) {
            throw failure(alias, key, e)
        } catch (e: GeneralSecurityException) {
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Builds a diagnostic message from the alias, the key's algorithm and format, and the length
     * of its encoded form. If key.encoded is null, a fixed fallback text takes the place of the
     * length; the literal pieces come from the string helper. The original exception is kept as
     * the cause.
     */
    private fun failure(alias: String, key: Key, e: Exception): RuntimeException {
        val message = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7a5.toInt()).toChar(),
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aaf.toInt()).toChar()) + alias +
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60f1).toChar(),
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60b9).toChar()) + key.algorithm +
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0502d).toChar(),
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506e).toChar()) + key.format +
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05076).toChar(),
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7aa.toInt()).toChar()) +
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a15.toInt()).toChar(),
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aa9.toInt()).toChar()) +
                (key.encoded?.size?.toString() ?: u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6098).toChar(),
                        (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aaf.toInt()).toChar()))
        return RuntimeException(message, e)
    }

    /**
     * Needs the same IV that encryption produced, passed as IvParameterSpec. Every failure, at
     * init or while streaming, becomes DATA_STORAGE_DECRYPTION_FAILED.
     */
    private fun decryptWithKey(payload: ByteArray, key: Key, iv: ByteArray): ByteArray {
        val cipher: Cipher = try {
            createCipher().apply { init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv)) }
        } catch (e: GeneralSecurityException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: IOException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }

        try {
            return runCipher(cipher, payload)
        } catch (e: GeneralSecurityException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: IOException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    /**
     * The cipher writes its final block only when the CipherOutputStream is closed. So the close
     * must come before outputStream.toByteArray(), or the result would be missing its last block.
     */
    private fun runCipher(cipher: Cipher, payload: ByteArray): ByteArray {
        val inputStream = ByteArrayInputStream(payload)
        val outputStream = ByteArrayOutputStream()
        val cipherOutputStream = CipherOutputStream(outputStream, cipher)

        try {
            inputStream.copyTo(cipherOutputStream, bufferSize)
            inputStream.close()
            cipherOutputStream.close()
        } catch (e: Throwable) {
            // Close the cipher stream on failure, keeping the original error
            try {
                // A second close may fail again, for example on bad padding. That IOException is
                // dropped so the caller sees the first error.
                cipherOutputStream.close()
            } catch (closeError: IOException) {
                // ignore
            }
            throw e
        }
        return outputStream.toByteArray()
    }

    /**
     * The transformation string comes from the helper. The method is open so a subclass can supply
     * a different cipher.
     */
    open fun createCipher(): Cipher = Cipher.getInstance(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6025).toChar(),
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60be).toChar()))

    /**
     * A missing alias and any KeyStoreException both end quietly with nothing deleted.
     */
    open fun deleteAlias(alias: String) {
        try {
            if (hasKey(alias)) {
                keyStore.deleteEntry(alias)
            }
        } catch (e: KeyStoreException) {
            // ignore
        }
    }

    /**
     * Resolves the algorithm, falling back to DEFAULT, and takes the alias of next(). It deletes
     * any key under that alias first, so each call leaves a freshly generated key. Anything
     * encrypted earlier under that alias cannot be decrypted afterwards. Every exception becomes
     * INTERNAL_ERROR.
     */
    override fun getOrCreateActiveAlias(algorithm: String?): String {
        try {
            val alias = CryptoService.Algorithm.fromString(algorithm, CryptoService.Algorithm.DEFAULT).next().name

            deleteAlias(alias)
            getOrCreateKey(alias)
            return alias
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }
    }

    override fun requiresMigration(): Boolean = false

    /**
     * Returns false both when the alias is absent and when the store throws, so callers cannot
     * tell the two cases apart.
     */
    open fun hasKey(alias: String): Boolean {
        return try {
            keyStore.containsAlias(alias)
        } catch (e: KeyStoreException) {
            // ignore
            false
        }
    }

    /**
     * Uses the resolved algorithm's own name as the alias, unlike getOrCreateActiveAlias, which
     * uses next(). Any exception, including an ApiException from below, is wrapped again as
     * DATA_STORAGE_ENCRYPTION_FAILED.
     */
    override fun encrypt(bytes: ByteArray, algorithm: String?): CipherPayload {
        try {
            val alias = CryptoService.Algorithm.fromString(algorithm, CryptoService.Algorithm.DEFAULT).name

            return encryptWithKey(bytes, getOrCreateKey(alias), alias)
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        }
    }

    /**
     * If the payload's alias has no key, getOrCreateKey generates a new one. Decrypting with that
     * new key then fails and surfaces as DATA_STORAGE_DECRYPTION_FAILED.
     */
    override fun decrypt(payload: CipherPayload): ByteArray {
        try {
            val key = getOrCreateKey(payload.alias)
            return decryptWithKey(payload.payload, key, payload.iv)
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    /**
     * Deletes the key for every Algorithm value, then removes a single preference entry. commit()
     * writes synchronously before returning.
     */
    override fun clearAliases() {
        try {
            for (algorithm in CryptoService.Algorithm.values()) {
                deleteAlias(algorithm.name)
            }
            preferences.edit().remove(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7fe.toInt()).toChar(),
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60bb).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ab.toInt()).toChar())).commit()
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }
    }

    /**
     * Reads the key without a password. It generates a new key when getKey returns null or the
     * alias is no longer listed, and otherwise returns the stored key.
     */
    open fun getOrCreateKey(alias: String): Key {
        val existingKey = keyStore.getKey(alias, null)
        return if (existingKey == null || !keyStore.containsAlias(alias)) {
            generateKey(alias)
        } else {
            existingKey
        }
    }

    /**
     * The key algorithm and provider names come from the string helper. The spec allows only
     * encryption and decryption and needs no user authentication.
     */
    open fun generateKey(alias: String): Key {
        val generator = KeyGenerator.getInstance(
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45ac8.toInt()).toChar(),
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05064).toChar()),
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c607c).toChar(),
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6015).toChar(),
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7aa.toInt()).toChar())
        )
        generator.init(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0508c).toChar(),
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aa8.toInt()).toChar()))
                .setEncryptionPaddings(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a16.toInt()).toChar(),
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aac.toInt()).toChar()))
                .setUserAuthenticationRequired(false)
                .setRandomizedEncryptionRequired(false)
                .setKeySize(AES_KEY_SIZE)
                .build()
        )

        val key = generator.generateKey()
        return key
    }

    companion object Factory {
        private const val AES_KEY_SIZE = 0x80

        /**
         * The store is shared by all instances and loaded at most once, on first access. The lazy
         * block reads loader at that point, after the companion has set it to null.
         */
        private val keyStore: KeyStore by lazy { createKeyStore(loader) }

        /** How the key store is loaded: with no parameters. */
        val loader: KeyStore.LoadStoreParameter? = null

        /**
         * Any failure while getting or loading the store is reported as
         * DATA_STORAGE_DECRYPTION_FAILED, even when encryption was the first caller.
         */
        fun createKeyStore(loader: KeyStore.LoadStoreParameter?): KeyStore {
            try {
                val keyStore = KeyStore.getInstance(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c601f).toChar(),
                        (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed781.toInt()).toChar(),
                        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60bd).toChar()))
                keyStore.load(loader)

                return keyStore
            } catch (e: Exception) {
                throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
            }
        }
    }

    /**
     * Pairs a condition with a count. bufferSize uses the count of the first policy whose
     * predicate returns true, and the default 0x4000 when none does.
     */
    data class RetryPolicy(val predicate: () -> Boolean, val attempts: Int)
}
