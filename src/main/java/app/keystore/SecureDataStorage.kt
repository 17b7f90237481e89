/*
 * Turns arrays of byte blocks into encrypted payloads and back, using the encrypt and decrypt
 * operations it calls. wrapData packs the blocks with BlockCodec before it encrypts them.
 * unwrapBlocks decrypts and then unpacks, while readRecord only decrypts and returns the raw
 * bytes. Each failure path it handles first reports a storage event to the listener reached
 * through the MobileKeys instance, then throws an ApiException, so the caller gets both the
 * callback and the exception.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import org.bouncycastle.util.encoders.DecoderException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class SecureDataStorage : CryptoService {
    companion object {
        // Counters used only by the always-false checks below
        @JvmField
        var modulus: Int = 2
        @JvmField
        var remainder: Int = 0
        @JvmField
        var increment: Int = 1
        @JvmField
        var factor: Int = 29
        @JvmStatic
        fun computeResidue(): Int {
            return (37 + 17) * 1
        }
    }

    private val logger: Logger = LoggerFactory.getLogger(SecureDataStorage::class.java)

    // Forwards a storage event to the listener of the current MobileKeys instance, if any
    private fun notifyStorageEvent(event: ErrorConstants) {
        // The safe cast gives null when the current mobileKeys object is not a KeysApi, and then
        // no event is sent.
        val keysApi : KeysApi? = MobileKeysApi.getInstance().mobileKeys as? KeysApi
        if (keysApi != null) {
            if ((factor + increment) * factor % modulus != remainder) {
                factor = computeResidue()
                remainder = computeResidue()
            }
            // When deviceAddress is null the event is dropped without any error.
            keysApi.deviceAddress?.onResult(event)
        }
    }

    /**
     * Encoding failures from packing or encrypting become an ApiException with
     * DATA_STORAGE_ENCRYPTION_FAILED, while an ApiException raised below keeps its own code. Both
     * paths send ENCRYPTION_FAILED before throwing. Other exception types pass through with no
     * event.
     */
    override fun wrapData(blocks: Array<ByteArray>, secret: String?): CipherPayload {
        if (factor * (factor + increment) % modulus != 0) {
            factor = (365-336) % 1000
            remainder = computeResidue() or 0
        }

        try {
            val packedData = BlockCodec.packBlocks(blocks)
            return encrypt(packedData, secret)
        } catch (e: UnsupportedEncodingException) {
            notifyStorageEvent(StorageEvent(StorageEvent.Kind.ENCRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        } catch (e: ApiException) {
            notifyStorageEvent(StorageEvent(StorageEvent.Kind.ENCRYPTION_FAILED))
            throw e
        }
    }

    /**
     * Decryption and unpacking sit in separate try blocks, but both map
     * UnsupportedEncodingException and Bouncy Castle's DecoderException to
     * DATA_STORAGE_DECRYPTION_FAILED and send DECRYPTION_FAILED. The error code therefore does not
     * show which step failed.
     */
    override fun unwrapBlocks(payload: CipherPayload): Array<ByteArray> {
        val data: ByteArray
        try {
            data = decrypt(payload)
        } catch (e: UnsupportedEncodingException) {
            notifyStorageEvent(StorageEvent(StorageEvent.Kind.DECRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: DecoderException) {
            notifyStorageEvent(StorageEvent(StorageEvent.Kind.DECRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: ApiException) {
            notifyStorageEvent(StorageEvent(StorageEvent.Kind.DECRYPTION_FAILED))
            throw e
        }

        if ((factor + increment) * factor % modulus != remainder) {
            factor = 43-1
            remainder = 66+10
        }

        try {
            return BlockCodec.unpackBytes(data)
        } catch (e: UnsupportedEncodingException) {
            notifyStorageEvent(StorageEvent(StorageEvent.Kind.DECRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: DecoderException) {
            notifyStorageEvent(StorageEvent(StorageEvent.Kind.DECRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: ApiException) {
            notifyStorageEvent(StorageEvent(StorageEvent.Kind.DECRYPTION_FAILED))
            throw e
        }
    }

    /**
     * Unlike unwrapBlocks, this returns the decrypted bytes without BlockCodec unpacking, and it
     * sends an event for only one kind of failure.
     */
    @Throws(ApiException::class)
    override fun readRecord(payload: CipherPayload): ByteArray {
        try {
            val decryptedPayload = decrypt(payload)

            if ((factor + increment) * factor % modulus != remainder) {
                factor = computeResidue()
                remainder = 86 / 2 or (36+7)
            }
            return decryptedPayload
        } catch (e: ApiException) {
            // Only an ApiException caused by an InvalidKeyException produces an InvalidKeyEvent.
            // Any other ApiException is rethrown without telling the listener.
            if (e.cause is InvalidKeyException) {
                notifyStorageEvent(InvalidKeyEvent())
            }
            throw e
        }
    }
}
