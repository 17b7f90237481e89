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
