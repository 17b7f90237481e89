/*
 * Manages secret keys in one KeyStore that each instance loads when it is constructed. Callers
 * check for an alias, read a key back as an AES-128 SymmetricKey, import raw bytes as an
 * encrypt/decrypt key or as a sign key, and delete an alias. The store type, block modes,
 * paddings, algorithm names and default alias are all produced at runtime by StringDecoder from
 * seed values. Lookups and imports turn KeyStoreException into false, and getKey turns any
 * exception into null.
 */
package app.keystore

import android.security.keystore.KeyProperties
import android.security.keystore.KeyProtection
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm
import com.assaabloy.seos.access.crypto.SymmetricKey
import java.security.KeyStore
import java.security.KeyStoreException
import javax.crypto.spec.SecretKeySpec

class FeatureFlags {

    /**
     * load(null) has to run before any other KeyStore call, otherwise those calls throw
     * KeyStoreException, so loading happens here in the property initializer.
     */
    private val keyStore = loadKeyStore()

    private fun loadKeyStore(): KeyStore =
        KeyStore.getInstance(
            StringDecoder.decodeTwoKeys(
                "",
                (SeedBeta.value() xor 0xe5c60ff).toChar(),
                (SeedAlpha.value() xor 0x58d05068).toChar()
            )
        ).apply { load(null) }

    /**
     * A store error is reported as false, the same result as a missing alias.
     */
    fun hasKey(alias: String): Boolean =
        try {
            keyStore.containsAlias(alias)
        } catch (e: KeyStoreException) {
            false
        }

    fun getKey(alias: String): SymmetricKey? =
        try {
            // No protection parameter is passed. A missing alias makes getEntry return null, and a
            // non-secret entry fails the cast. Both throw and end in the null result below.
            val entry = keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry
            // The key is labelled AES_128 whatever length of key material was stored.
            CipherSymmetricKey(EncryptionAlgorithm.AES_128, entry.secretKey)
        } catch (e: Exception) {
            null
        }

    fun importKey(alias: String, bytes: ByteArray): Boolean =
        try {
            if (isSupported()) {
                // Restricts the imported key to encryption and decryption, with two block modes
                // and one padding. Turning off randomized encryption allows deterministic use or
                // IVs supplied by the caller.
                val keyProtection = KeyProtection.Builder(
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(
                        StringDecoder.decodeThreeKeys(
                            "",
                            (SeedAlpha.value() xor 0x58d0509a).toChar(),
                            (SeedBeta.value() xor 0xe5c60b2).toChar(),
                            (SeedGamma.value() xor 0xfcf45aae.toInt()).toChar()
                        ),
                        StringDecoder.decodeThreeKeys(
                            "",
                            (SeedDelta.value() xor 0xb86ed76f.toInt()).toChar(),
                            (SeedAlpha.value() xor 0x58d050e5).toChar(),
                            (0xfcf45aad.toInt() xor SeedGamma.value()).toChar()
                        )
                    )
                    .setEncryptionPaddings(
                        StringDecoder.decodeThreeKeys(
                            "",
                            (SeedDelta.value() xor 0xb86ed70c.toInt()).toChar(),
                            (SeedBeta.value() xor 0xe5c60ec).toChar(),
                            (SeedBeta.value() xor 0xe5c60be).toChar()
                        )
                    )
                    .setRandomizedEncryptionRequired(false)
                    .build()
                // Uses the companion's algorithm, which the companion init block has already
                // replaced by the time any instance exists.
                val keySpec = SecretKeySpec(bytes, algorithm)
                keyStore.setEntry(alias, KeyStore.SecretKeyEntry(keySpec), keyProtection)
            } else throw UnsupportedOperationException(
                StringDecoder.decodeThreeKeys(
                    "",
                    (SeedGamma.value() xor 0xfcf45adf.toInt()).toChar(),
                    (SeedAlpha.value() xor 0x58d050cf).toChar(),
                    (SeedBeta.value() xor 0xe5c60b8).toChar()
                )
            )
            // Reached only after setEntry succeeds. Exceptions other than KeyStoreException
            // propagate, such as the IllegalArgumentException that SecretKeySpec throws for an
            // empty byte array.
            true
        } catch (e: KeyStoreException) {
            false
        }

    fun importRawKey(alias: String, bytes: ByteArray): Boolean =
        try {
            if (isSupported()) {
                // The key is limited to the sign purpose, unlike the encrypt/decrypt key that
                // importKey creates.
                val keyProtection = KeyProtection.Builder(KeyProperties.PURPOSE_SIGN)
                    .setRandomizedEncryptionRequired(false)
                    .build()
                val keySpec = SecretKeySpec(
                    bytes,
                    StringDecoder.decodeTwoKeys(
                        "",
                        (SeedDelta.value() xor 0xb86ed756.toInt()).toChar(),
                        (SeedGamma.value() xor 0xfcf45aaf.toInt()).toChar()
                    )
                )
                keyStore.setEntry(alias, KeyStore.SecretKeyEntry(keySpec), keyProtection)
            } else throw UnsupportedOperationException(
                StringDecoder.decodeTwoKeys(
                    "",
                    (SeedDelta.value() xor 0xb86ed7fd.toInt()).toChar(),
                    (SeedBeta.value() xor 0xe5c60b9).toChar()
                )
            )
            true
        } catch (e: KeyStoreException) {
            false
        }

    /**
     * A KeyStoreException propagates to the caller here, unlike in the other methods.
     */
    fun deleteKey(alias: String) {
        keyStore.deleteEntry(alias)
    }

    companion object {
        /**
         * Declared var because the init block below reassigns it. Kotlin runs property
         * initializers and init blocks in textual order, so the later value wins.
         */
        private var algorithm: String =
            StringDecoder.decodeTwoKeys(
                "",
                (SeedAlpha.value() xor 0x58d0505d).toChar(),
                (SeedBeta.value() xor 0xe5c60b1).toChar()
            )

        /**
         * Exposed as a static field so Java callers can read it directly.
         */
        @JvmField
        val defaultAlias: String =
            StringDecoder.decodeThreeKeys(
                "",
                (SeedBeta.value() xor 0xe5c60ab).toChar(),
                (SeedBeta.value() xor 0xe5c601a).toChar(),
                (SeedGamma.value() xor 0xfcf45aae.toInt()).toChar()
            )

        init {
            // The algorithm name is decoded a second time and replaces the initial value
            algorithm = StringDecoder.decodeTwoKeys(
                "",
                (SeedGamma.value() xor 0xfcf45a32.toInt()).toChar(),
                (SeedDelta.value() xor 0xb86ed7aa.toInt()).toChar()
            )
        }

        fun isSupported() = true
    }
}
