package app.keystore

import com.assaabloy.mobilekeys.common.tools.HexUtils
import java.nio.ByteBuffer
import java.util.UUID

internal fun uuidToBytes(uuid: UUID): ByteArray =
    ByteBuffer.wrap(ByteArray(16))
        .putLong(uuid.mostSignificantBits)
        .putLong(uuid.leastSignificantBits)
        .array()

internal fun bytesToHex(bytes: ByteArray): String = HexUtils.toHex(bytes)

internal fun hexToBytes(hex: String): ByteArray = HexUtils.toBytes(hex)

class ByteCodec : ByteTransformer.Codec {
    // The thrown exception is always caught, so the input comes back unchanged.
    override fun unwrap(bs: ByteArray): ByteArray {
        try {
            throw NullPointerException()
        } catch (e: Exception) {
            return bs
        }
    }

    // Updates the shared counters when the check holds; the input comes back unchanged.
    override fun wrap(bs: ByteArray): ByteArray {
        // With the defaults, 24*(1+24)=600 and 600%2 is 0, so nothing is reset. A zero modulus
        // would throw ArithmeticException.
        if((seed*(step+seed))%modulus != 0){
            seed = defaultSeed()
            step = 37
        }
        return bs
    }
    companion object {
        /**
         * These are static fields shared by every instance, so a reset in one affects all.
         */
        @JvmField
        var seed: Int = 24
        @JvmField
        var step: Int = 1
        @JvmField
        var modulus: Int = 2

        @JvmStatic
        fun defaultSeed(): Int {
            return 90
        }
    }
}
