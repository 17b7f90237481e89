/*
 * Builds a Seos secure element from a keystore config and a fresh AES-128 session key.
 * createSession first settles whether secure mode is possible, then passes that choice to
 * openHandle and to the key path so both agree. In secure mode the random key bytes are imported
 * into FeatureFlags and read back. If that yields no key, KeyStoreManager's generator builds one
 * from the same bytes.
 */
package app.keystore

import android.content.Context
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm
import com.assaabloy.seos.access.crypto.SymmetricKey
import org.slf4j.LoggerFactory
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.SecureRandom

private val PREFIX: String = StringDecoder.decode(
    "",
    (CharMaskSeed.seed() xor 0x58d05081).toChar(),
    (CharMaskSeed.seed() xor 0x58d050d9).toChar(),
    (CharMaskBase.base() xor 0xfcf45aab.toInt()).toChar()
)

@Throws(IOException::class, GeneralSecurityException::class)
fun openHandle(context: Context, secure: Boolean, deviceAddress: DeviceAddress): SecureElementConfig {
    // SECURE or STANDARD is the only thing the flag changes; the other buildConfig arguments stay
    // fixed.
    val param = if (secure) KeyStoreConfig.KeyEnumParam.SECURE else KeyStoreConfig.KeyEnumParam.STANDARD
    return KeyStoreManager.buildConfig(context, deviceAddress, false, true, param)
}

fun createSession(context: Context, useSecure: Boolean, deviceAddress: DeviceAddress): SeosSecureElement {
    var secure = useSecure
    if (secure) {
        // Secure mode is dropped when FeatureFlags reports no support, before any config or key
        // work depends on it.
        if (!FeatureFlags.isSupported()) {
            LoggerFactory.getLogger(ObjectValidator::class.java)
            secure = false
        }
    }
    val config = openHandle(context, secure, deviceAddress)
    val keyAlgo = EncryptionAlgorithm.AES_128
    // The array has exactly keySize bytes for AES-128, and SecureRandom fills it, so both key
    // paths get the same random material.
    val rawKey = ByteArray(keyAlgo.keySize())
    SecureRandom().nextBytes(rawKey)
    var key: SymmetricKey? = null
    if (secure) {
        val flags = FeatureFlags()
        val checkedAlias = StringDecoder.decode(
            "",
            (CharMaskOffset.offset() xor 0xb86ed769.toInt()).toChar(),
            (CharMaskShift.shift() xor 0xe5c608c).toChar(),
            (CharMaskOffset.offset() xor 0xb86ed7a9.toInt()).toChar()
        )
        // If a key exists under the checked alias, the delete runs before the import.
        if (flags.hasKey(checkedAlias)) {
            val deletedAlias = StringDecoder.decodeAlt(
                "",
                (CharMaskSeed.seed() xor 0x58d050cc).toChar(),
                (0xe5c60bb xor CharMaskShift.shift()).toChar()
            )
            flags.deleteKey(deletedAlias)
        }
        val importAlias = StringDecoder.decodeAlt(
            "",
            (CharMaskOffset.offset() xor 0xb86ed7b9.toInt()).toChar(),
            (CharMaskBase.base() xor 0xfcf45aa9.toInt()).toChar()
        )
        // The key is read back only when the import reports success. If the import fails, key
        // stays null and the fallback generator is used.
        if (flags.importKey(importAlias, rawKey)) {
            val keyAlias = StringDecoder.decode(
                "",
                (CharMaskShift.shift() xor 0xe5c601e).toChar(),
                (CharMaskBase.base() xor 0xfcf45abc.toInt()).toChar(),
                (CharMaskOffset.offset() xor 0xb86ed7ac.toInt()).toChar()
            )
            key = flags.getKey(keyAlias)
        }
    }
    // key is still null here when secure mode was off, the import failed, or getKey returned null.
    if (key == null) {
        key = KeyStoreManager.keyGenerator().generateKey(keyAlgo, rawKey)
    }
    val handler = SecureSessionEventHandler(deviceAddress, context)
    return SeosSecureElement(config, key, handler)
}
