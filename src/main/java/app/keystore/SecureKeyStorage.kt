/*
 * Moves stored key material from a plain SharedPreferences file into an encrypted
 * SharedPreferences store. restoreState checks the plain file for a marker entry, opens the
 * encrypted store, wraps the plain file in a KeyStoreCrypto-backed SecureDataStorage and passes
 * all three to persistEncrypted. That method reads wrapped blocks from the plain file, unwraps
 * them through the SecureDataStorage, and writes the records, a SHA-256 checksum and related
 * entries into one edit of the encrypted store. After a successful commit, or when an ApiException
 * escapes, clearStorage empties the plain file, so a later restoreState finds no marker and
 * returns NO_STORED_KEYS.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.HexUtils

import java.io.IOException
import java.security.GeneralSecurityException

import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Provider that restores keys at startup; the reporter only hears about decryption failures, never
 * about success.
 */
class SecureKeyStorage(
    private val context: Context,
    private val reporter: SessionListener
) : BaseSecureProvider {
    private val logger: Logger = LoggerFactory.getLogger(SecureKeyStorage::class.java)

    /**
     * Returns one of three outcomes: NO_STORED_KEYS when the marker is absent, RESTORED when the
     * encrypted commit succeeded, NOT_RESTORED when commit returned false. Any exception on the
     * way out becomes an ApiException with DATA_STORAGE_DECRYPTION_FAILED.
     */
    override fun restoreState(): BaseSecureProvider.Status {
        val unprotected = openPreferences(context)
        if (hasStoredKeys(unprotected)) {
            try {
                val protectedPrefs = openEncryptedPreferences(context)
                val secureStore = wrapPreferences(unprotected)

                if (persistEncrypted(secureStore, unprotected, protectedPrefs)) {
                    return BaseSecureProvider.Status.RESTORED
                }
            } catch (exception: Exception) {
                // Only crypto and I/O failures are reported to the listener; an ApiException from
                // persistEncrypted is rewrapped without a report, and by then the plain store has
                // already been cleared.
                if (exception is GeneralSecurityException || exception is IOException) {
                    reporter.onResult(ErrorEvent(exception, ErrorEvent.Reason.DECRYPT_FAILED))
                }

                throw ApiException(
                    InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED,
                    exception
                )
            }
            // Reached only when commit() returned false; the plain data was not cleared, so a
            // later call can retry.
            return BaseSecureProvider.Status.NOT_RESTORED
        }

        return BaseSecureProvider.Status.NO_STORED_KEYS
    }

    /**
     * Builds a SecureDataStorage over AppContextReader, separate from the preference-backed one
     * that wrapPreferences returns.
     */
    fun createKeyStore(): SecureDataStorage =
        CryptoProvider(
            AppContextReader(context)
        )

    /**
     * Only the presence of the entry matters; its value is never read.
     */
    private fun hasStoredKeys(prefs: SharedPreferences): Boolean {
        return prefs.getString(
            StringDecoder.decodeWithThreeKeys(
                "",
                (KeySeedB86e.seed() xor 0xb86ed79e.toInt()).toChar(),
                (KeySeed58d0.seed() xor 0x58d0506e).toChar(),
                (KeySeedFcf4.seed() xor 0xfcf45aa8.toInt()).toChar()
            ),
            null
        ) != null
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private fun openPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(
            StringDecoder.decodeWithTwoKeys(
                "",
                (KeySeedB86e.seed() xor 0xb86ed702.toInt()).toChar(),
                (KeySeedFcf4.seed() xor 0xfcf45aaf.toInt()).toChar()
            ),
            0
        )

    /**
     * Declared exceptions propagate to restoreState, which reports them to the listener before
     * wrapping them.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun openEncryptedPreferences(context: Context): SharedPreferences =
        PreferenceStore.createEncryptedPrefs(
            context,
            StringDecoder.decodeWithThreeKeys(
                "",
                (KeySeed58d0.seed() xor 0x58d0500a).toChar(),
                (KeySeedFcf4.seed() xor 0xfcf45a75.toInt()).toChar(),
                (KeySeedFcf4.seed() xor 0xfcf45aad.toInt()).toChar()
            ),
            StringDecoder.decodeWithThreeKeys(
                "",
                (KeySeed0e5c.seed() xor 0xe5c6050).toChar(),
                (KeySeedFcf4.seed() xor 0xfcf45a06.toInt()).toChar(),
                (KeySeedFcf4.seed() xor 0xfcf45aa8.toInt()).toChar()
            )
        )

    private fun persistEncrypted(
        secureStore: SecureDataStorage,
        unencryptedPrefs: SharedPreferences,
        encryptedPrefs: SharedPreferences
    ): Boolean {

        secureStore.javaClass.simpleName

        // committed takes the Boolean that commit() returns, because with() yields its block's
        // last expression.
        val committed = try {
            // This block is shared as blockE by both payloads built below, the key records and the
            // nonce.
            val keyStoreBlock = unencryptedPrefs.getString(
                StringDecoder.decodeWithTwoKeys(
                    "",
                    (KeySeedFcf4.seed() xor 0xfcf45a87.toInt()).toChar(),
                    (KeySeedB86e.seed() xor 0xb86ed7a8.toInt()).toChar()
                ),
                null
            )

            // Entries missing from the plain file reach CipherPayload as null; what unwrapBlocks
            // does with them decides whether an ApiException triggers cleanup.
            val protectedRecord = CipherPayload(
                blockA = unencryptedPrefs.getString(
                    StringDecoder.decodeWithThreeKeys(
                        "",
                        (KeySeed0e5c.seed() xor 0xe5c60e4).toChar(),
                        (KeySeed58d0.seed() xor 0x58d05030).toChar(),
                        (KeySeedB86e.seed() xor 0xb86ed7a9.toInt()).toChar()
                    ),
                    null
                ),
                blockB = CipherPayload.Tags.TAG_A,
                blockC = unencryptedPrefs.getString(
                    StringDecoder.decodeWithThreeKeys(
                        "",
                        (KeySeed0e5c.seed() xor 0xe5c60b1).toChar(),
                        (KeySeed58d0.seed() xor 0x58d0500f).toChar(),
                        (KeySeedFcf4.seed() xor 0xfcf45aa8.toInt()).toChar()
                    ),
                    null
                ),
                blockD = CipherPayload.Tags.TAG_A,
                blockE = keyStoreBlock
            )

            // Unwrap the record
            val allRecords = secureStore.unwrapBlocks(protectedRecord)

            // All puts go through one editor, so nothing lands in the encrypted store until the
            // single commit at the end.
            with(encryptedPrefs.edit()) {
                putString(
                    StringDecoder.decodeWithThreeKeys(
                        "",
                        (KeySeed0e5c.seed() xor 0xe5c60f4).toChar(),
                        (KeySeed58d0.seed() xor 0x58d0503e).toChar(),
                        (KeySeed0e5c.seed() xor 0xe5c60ba).toChar()
                    ),
                    ChainCodec.encode(allRecords)
                )

                // SHA-256 checksum over all unwrapped blocks
                val digest = SHA256Digest()
                // The digest runs over the blocks in list order as one stream; two blocks of 16
                // and 32 bytes hash like one 48-byte input, and the 32-byte result becomes a
                // 44-character Base64 string.
                for (i in allRecords) {
                    digest.update(i, 0, i.size)
                }
                val checksum = ByteArray(digest.digestSize)
                digest.doFinal(checksum, 0)

                val sto = Base64.toBase64String(checksum)
                putString(
                    StringDecoder.decodeWithThreeKeys(
                        "",
                        (KeySeedFcf4.seed() xor 0xfcf45a64.toInt()).toChar(),
                        (KeySeedFcf4.seed() xor 0xfcf45a54.toInt()).toChar(),
                        (KeySeed0e5c.seed() xor 0xe5c60bf).toChar()
                    ),
                    sto
                )

                // The nonce is optional; when absent, no nonce entry is written and the migration
                // still commits.
                val nonceStr = unencryptedPrefs.getString(
                    StringDecoder.decodeWithTwoKeys(
                        "",
                        (KeySeed0e5c.seed() xor 0xe5c601f).toChar(),
                        (KeySeed0e5c.seed() xor 0xe5c60bb).toChar()
                    ),
                    null
                )

                // The nonce is unwrapped with TAG_B rather than TAG_A, and its plaintext bytes are
                // stored as a hex string.
                if (nonceStr != null) {
                    val plainNonce = secureStore.readRecord(
                        CipherPayload(
                            blockA = nonceStr,
                            blockB = CipherPayload.Tags.TAG_B,
                            blockC = unencryptedPrefs.getString(
                                StringDecoder.decodeWithTwoKeys(
                                    "",
                                    (KeySeedB86e.seed() xor 0xb86ed721.toInt()).toChar(),
                                    (KeySeed58d0.seed() xor 0x58d05069).toChar()
                                ),
                                null
                            ),
                            blockD = CipherPayload.Tags.TAG_B,
                            blockE = keyStoreBlock
                        )
                    )

                    putString(
                        StringDecoder.decodeWithTwoKeys(
                            "",
                            (KeySeedFcf4.seed() xor 0xfcf45a67.toInt()).toChar(),
                            (KeySeed0e5c.seed() xor 0xe5c60b9).toChar()
                        ),
                        HexUtils.toHex(plainNonce)
                    )
                }

                // Both follow-up entries are written only when this value exists.
                val first = unencryptedPrefs.getString(
                    StringDecoder.decodeWithThreeKeys(
                        "",
                        (KeySeedFcf4.seed() xor 0xfcf45a96.toInt()).toChar(),
                        (KeySeed58d0.seed() xor 0x58d050c4).toChar(),
                        (KeySeed0e5c.seed() xor 0xe5c60bd).toChar()
                    ),
                    null
                )

                if (first != null) {
                    putString(
                        StringDecoder.decodeWithThreeKeys(
                            "",
                            (KeySeedB86e.seed() xor 0xb86ed7f5.toInt()).toChar(),
                            (KeySeedB86e.seed() xor 0xb86ed7fe.toInt()).toChar(),
                            (KeySeed0e5c.seed() xor 0xe5c60b9).toChar()
                        ),
                        first
                    )

                    // When the plain file has no stored algorithm name,
                    // CryptoService.Algorithm.DEFAULT.name is written instead.
                    putString(
                        StringDecoder.decodeWithThreeKeys(
                            "",
                            (KeySeedB86e.seed() xor 0xb86ed7fc.toInt()).toChar(),
                            (KeySeedFcf4.seed() xor 0xfcf45ac7.toInt()).toChar(),
                            (KeySeed58d0.seed() xor 0x58d0506b).toChar()
                        ),
                        unencryptedPrefs.getString(
                            StringDecoder.decodeWithTwoKeys(
                                "",
                                (KeySeedFcf4.seed() xor 0xfcf45aee.toInt()).toChar(),
                                (KeySeedB86e.seed() xor 0xb86ed7a4.toInt()).toChar()
                            ),
                            CryptoService.Algorithm.DEFAULT.name
                        )
                    )
                }

                // commit() writes synchronously and returns false on failure, which restoreState
                // maps to NOT_RESTORED.
                commit()
            }
        } catch (exception: Exception) {
            // Only ApiException wipes the plain store; other exceptions leave it intact for a
            // later attempt.
            if (exception is ApiException) {
                clearStorage(secureStore, unencryptedPrefs)
            }

            throw exception
        }

        // The plain copy is removed only after the encrypted copy is committed, so a failed write
        // never loses both.
        if (committed) {
            clearStorage(secureStore, unencryptedPrefs)
        }
        return committed
    }

    /**
     * Clears in a fixed order: key aliases held by the storage, then the plain preference entries,
     * then the store file on disk.
     */
    private fun clearStorage(
        secureStore: SecureDataStorage,
        unencryptedPrefs: SharedPreferences
    ) {
        secureStore.clearAliases()
        // commit() rather than apply() makes the clear finish before the file is deleted.
        unencryptedPrefs.edit().clear().commit()
        PreferenceStore.deleteStoreFile(
            context,
            StringDecoder.decodeWithTwoKeys(
                "",
                (KeySeedFcf4.seed() xor 0xfcf45acb.toInt()).toChar(),
                (KeySeedB86e.seed() xor 0xb86ed7ae.toInt()).toChar()
            ),
            logger
        )
    }

    /**
     * Used by restoreState to read and unwrap the plain-file records through KeyStoreCrypto.
     */
    fun wrapPreferences(preferences: SharedPreferences): SecureDataStorage {
        return KeyStoreCrypto(preferences)
    }
}
