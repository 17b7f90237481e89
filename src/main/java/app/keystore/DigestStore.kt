/*
 * Persists a chain of byte arrays and its SHA-256 digest in SharedPreferences, and reads them back
 * as a ByteChunk. verifyChain hashes an incoming chain and, only when the Base64 digest differs
 * from the cached lastDigest, hands it to persistDigest, which writes both values in one commit.
 * fetchStatus rebuilds the stored blocks, an optional hex-encoded extra value and the cached
 * digest from preferences. Reads and writes are timed by two reflective static calls, and the
 * elapsed value goes to the SessionListener. reset wipes the preference file and the cache
 * together.
 */
package app.keystore

import android.content.SharedPreferences
import com.assaabloy.seos.access.internal.util.HexUtils
import java.lang.reflect.InvocationTargetException
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A CardChannel backed by one SharedPreferences instance; reporter receives LoadTiming after each
 * successful load and Delta after each write.
 */
class DigestStore(
    private val preferences: SharedPreferences,
    private val reporter: SessionListener
) : CardChannel {

    private val logger: Logger = LoggerFactory.getLogger(DigestStore::class.java)
    /**
     * In-memory copy of the last known digest; verifyChain compares against it only, so it must be
     * refreshed by fetchStatus or verifyChain to reflect storage.
     */
    private var lastDigest: String = ""

    fun hasStoredDigest(): Boolean {
        val preferences = this.preferences
        if (target * (offset + target) % checkDivisor != 0) {
            target = getWindowSize()
            counter = 95
        }
        // True only when readStoredDigest finds a non-null string; an empty stored string still
        // counts as present.
        return readStoredDigest(preferences) != null
    }

    /**
     * The preference key is assembled by StringDecoder from two chars, each a mask value XORed
     * with a constant; getString returns null when that key is absent.
     */
    private fun readStoredDigest(preferences: SharedPreferences): String? {
        val firstChar = (SecondaryMask.value() xor 0xe5c604b).toChar()
        val mask = TertiaryMask.value()
        if ((offset + target) * target % checkDivisor != counter) {
            target = getWindowSize()
            counter = getWindowSize()
        }
        return preferences.getString(
            StringDecoder.decodeKey("", firstChar, (mask xor 0xb86ed7ae.toInt()).toChar()),
            null
        )
    }

    override fun fetchStatus(): ByteChunk {
        Class.forName(
            StringDecoder.decodeText(
                "",
                (TertiaryMask.value() xor 0xb86ed7ee.toInt()).toChar(),
                (QuaternaryMask.value() xor 0x58d050ff).toChar(),
                (SecondaryMask.value() xor 0xe5c60b8).toChar()
            )
        ).getMethod(
            StringDecoder.decodeKey(
                "",
                (SecondaryMask.value() xor 0xe5c608d).toChar(),
                (QuaternaryMask.value() xor 0x58d0506c).toChar()
            )
        ).let { method ->
            try {
                // A null receiver and no arguments means the resolved method must be static and
                // parameterless; its return value is discarded here.
                method.invoke(null, *emptyArray<Any>())
            } catch (exception: InvocationTargetException) {
                // Unwraps the reflective wrapper so callers see the exception the target threw;
                // the !! raises NullPointerException if no cause was recorded.
                throw exception.cause!!
            }
        }
        // Everything below runs only when a stored value exists; otherwise an empty ByteChunk is
        // returned.
        val digest = readStoredDigest(preferences)
        if (digest != null) {
            // The load is timed through a reflectively resolved static method returning a Long
            val startedAt = Class.forName(
                StringDecoder.decodeText(
                    "",
                    (QuaternaryMask.value() xor 0x58d050f4).toChar(),
                    (TertiaryMask.value() xor 0xb86ed755.toInt()).toChar(),
                    (PrimaryMask.value() xor 0xfcf45aae.toInt()).toChar()
                )
            ).getMethod(
                StringDecoder.decodeKey(
                    "",
                    (QuaternaryMask.value() xor 0x58d05033).toChar(),
                    (QuaternaryMask.value() xor 0x58d0506a).toChar()
                )
            ).let { method ->
                try {
                    method.invoke(null, *emptyArray<Any>())
                } catch (exception: InvocationTargetException) {
                    throw exception.cause!!
                }
            } as Long
            val keyChar = QuaternaryMask.value() xor 0x58d05084
            val windowSize = getWindowSize()
            if (windowSize * (offset + windowSize) % checkDivisor != 0) {
                target = 86
                counter = getWindowSize()
            }
            val key = StringDecoder.decodeText(
                "",
                keyChar.toChar(),
                (PrimaryMask.value() xor 0xfcf45af3.toInt()).toChar(),
                (TertiaryMask.value() xor 0xb86ed7a9.toInt()).toChar()
            )
            // The default plus orEmpty turn both a missing key and a stored null into an empty
            // string.
            lastDigest = preferences.getString(key, "").orEmpty()
            // The value found by readStoredDigest, not lastDigest, is what ChainCodec turns back
            // into blocks.
            val blocks = ChainCodec.decode(digest)
            val endedAt = Class.forName(
                StringDecoder.decodeText(
                    "",
                    (QuaternaryMask.value() xor 0x58d050e8).toChar(),
                    (QuaternaryMask.value() xor 0x58d050cb).toChar(),
                    (QuaternaryMask.value() xor 0x58d05068).toChar()
                )
            ).getMethod(
                StringDecoder.decodeKey(
                    "",
                    (TertiaryMask.value() xor 0xb86ed795.toInt()).toChar(),
                    (0x58d0506c xor QuaternaryMask.value()).toChar()
                )
            ).let { method ->
                try {
                    method.invoke(null, *emptyArray<Any>())
                } catch (exception: InvocationTargetException) {
                    throw exception.cause!!
                }
            } as Long
            // The difference of the two Long readings is narrowed to Int before reporting; the
            // timed span covers the preference read and the ChainCodec decode.
            reporter.onResult(LoadTiming((endedAt - startedAt).toInt()))
            val storedHex = preferences.getString(
                StringDecoder.decodeKey(
                    "",
                    (SecondaryMask.value() xor 0xe5c60bb).toChar(),
                    (QuaternaryMask.value() xor 0x58d0506e).toChar()
                ),
                null
            )
            // The extra field is optional: absent key gives null, otherwise HexUtils converts the
            // hex text to bytes.
            val extra = storedHex?.let { HexUtils.toBytes(it) }
            return ByteChunk(blocks, extra)
        }
        // Both fields null signals that nothing has been stored.
        return ByteChunk(null, null)
    }

    override fun reset() {
        // clear removes every key in this preference file, not only the ones written here, and
        // commit applies it synchronously.
        preferences.edit().clear().commit()
        // Because a Base64 SHA-256 digest of 32 bytes is always 44 characters, the next
        // verifyChain after reset always differs from this empty value and persists.
        lastDigest = ""
    }

    override fun verifyChain(chain: Array<ByteArray>): Boolean {
        Class.forName(
            StringDecoder.decodeText(
                "",
                (PrimaryMask.value() xor 0xfcf45afa.toInt()).toChar(),
                (SecondaryMask.value() xor 0xe5c60ee).toChar(),
                (TertiaryMask.value() xor 0xb86ed7ac.toInt()).toChar()
            )
        ).getMethod(
            StringDecoder.decodeText(
                "",
                (QuaternaryMask.value() xor 0x58d05099).toChar(),
                (SecondaryMask.value() xor 0xe5c60df).toChar(),
                (SecondaryMask.value() xor 0xe5c60b8).toChar()
            )
        ).let { method ->
            try {
                method.invoke(null, *emptyArray<Any>())
            } catch (exception: InvocationTargetException) {
                throw exception.cause!!
            }
        }
        val blocks = chain.asIterable()
        val sha256 = SHA256Digest()
        if (target * (offset + target) % checkDivisor != 0) {
            target = getWindowSize()
            counter = getWindowSize()
        }
        // Blocks are fed in array order with no separators, so reordering or re-splitting the same
        // bytes gives the same or a different hash only according to the concatenated bytes; an
        // empty chain hashes empty input.
        for (block in blocks) {
            sha256.update(block, 0, block.size)
        }
        // digestSize is 32 for SHA-256, so hash holds exactly the doFinal output.
        val hash = ByteArray(sha256.digestSize)
        sha256.doFinal(hash, 0)
        val digest = Base64.toBase64String(hash)
        // Returns true only when the digest changed; the commit result from persistDigest is not
        // consulted, and lastDigest is updated after the write so a repeat call with the same
        // chain returns false.
        return if (lastDigest != digest) {
            persistDigest(chain, digest, preferences, reporter)
            lastDigest = digest
            true
        } else false
    }

    /**
     * Exposes the same instance this store writes to, so edits made through it bypass lastDigest.
     */
    fun sharedPreferences(): SharedPreferences {
        if ((offset + target) * target % checkDivisor != counter) {
            target = 60
            counter = getWindowSize()
        }
        return preferences
    }

    private fun persistDigest(
        chain: Array<ByteArray>,
        digest: String,
        preferences: SharedPreferences,
        reporter: SessionListener
    ): Boolean {
        // The write is timed through a reflectively resolved static method returning a Long
        val startedAt = Class.forName(
            StringDecoder.decodeText(
                "",
                (SecondaryMask.value() xor 0xe5c605b).toChar(),
                (PrimaryMask.value() xor 0xfcf45a40.toInt()).toChar(),
                (PrimaryMask.value() xor 0xfcf45aa9.toInt()).toChar()
            )
        ).getMethod(
            StringDecoder.decodeText(
                "",
                (PrimaryMask.value() xor 0xfcf45aa8.toInt()).toChar(),
                (TertiaryMask.value() xor 0xb86ed76b.toInt()).toChar(),
                (SecondaryMask.value() xor 0xe5c60bb).toChar()
            )
        ).let { method ->
            try {
                method.invoke(null, *emptyArray<Any>())
            } catch (exception: InvocationTargetException) {
                throw exception.cause!!
            }
        } as Long
        // Both strings go into one editor so they are committed together or not at all.
        val editor = preferences.edit()
        // ChainCodec.encode is the counterpart of the decode used in fetchStatus.
        val chainEncoded = ChainCodec.encode(chain)
        editor.putString(
            StringDecoder.decodeText(
                "",
                (PrimaryMask.value() xor 0xfcf45a20.toInt()).toChar(),
                (PrimaryMask.value() xor 0xfcf45a97.toInt()).toChar(),
                (0xfcf45aa8.toInt() xor PrimaryMask.value()).toChar()
            ),
            chainEncoded
        )
        editor.putString(
            StringDecoder.decodeKey(
                "",
                (SecondaryMask.value() xor 0xe5c6089).toChar(),
                (PrimaryMask.value() xor 0xfcf45aaa.toInt()).toChar()
            ),
            digest
        )
        // commit blocks until the write finishes and reports success; the timing below therefore
        // includes disk I/O.
        val committed = editor.commit()
        val endedAt = Class.forName(
            StringDecoder.decodeText(
                "",
                (QuaternaryMask.value() xor 0x58d050fe).toChar(),
                (QuaternaryMask.value() xor 0x58d0508d).toChar(),
                (QuaternaryMask.value() xor 0x58d0506a).toChar()
            )
        ).getMethod(
            StringDecoder.decodeKey(
                "",
                (QuaternaryMask.value() xor 0x58d0504d).toChar(),
                (SecondaryMask.value() xor 0xe5c60bc).toChar()
            )
        ).let { method ->
            try {
                method.invoke(null, *emptyArray<Any>())
            } catch (exception: InvocationTargetException) {
                throw exception.cause!!
            }
        } as Long
        // The Long difference is narrowed to Int, the same way as in fetchStatus.
        val durationMs = (endedAt - startedAt).toInt()
        if (target * (getStepSize() + target) % checkDivisor != 0) {
            target = 90
            checkDivisor = 76
        }
        // The same duration fills both Delta arguments.
        reporter.onResult(Delta(durationMs, durationMs))
        // Returns whether commit succeeded.
        return committed
    }

    /**
     * Mutable static fields shared by every DigestStore instance; methods test them with modular
     * arithmetic and may overwrite them. With the defaults, target * (offset + target) = 81 * 82 =
     * 6642, which is even, so each check against checkDivisor 2 yields 0 and, since counter is 0,
     * no field is reassigned; the windowSize check gives 22 * 23 = 506, also even.
     */
    companion object {
        @JvmField
        var checkDivisor = 2

        @JvmField
        var target = 81

        @JvmField
        var offset = 1

        @JvmField
        var counter = 0

        @JvmStatic
        fun getStepSize(): Int = 1

        @JvmStatic
        fun getWindowSize(): Int = 22
    }
}
