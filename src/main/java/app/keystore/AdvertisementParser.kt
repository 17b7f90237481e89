/*
 * Builds a UuidHelper from the unread bytes of an array-backed ByteBuffer by letting ByteSlicer
 * split them into records and passing each record, by type, to a UuidHelper.Builder. The first
 * record decides the outcome: if there is none, or its type is not handled, the caller's fallback
 * comes back unchanged. Records after it with unhandled types are skipped. Which type counts as
 * the scan-mode record depends on the unsafe_useObsoleteUwbScanning flag, which is read again for
 * each record.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.util.unsafe_useObsoleteUwbScanning
import java.nio.ByteBuffer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object AdvertisementParser {
    val logger: Logger = LoggerFactory.getLogger(AdvertisementParser::class.java)!!

    @JvmStatic
    fun parse(buffer: ByteBuffer, fallback: UuidHelper): UuidHelper {
        // The bytes are read straight from the backing array, so a buffer with no accessible array
        // makes array() throw. The slice starts at arrayOffset plus position. For example,
        // arrayOffset 0, position 5 and remaining 10 cover array bytes 5 to 14.
        val array = buffer.array()
        val offset = buffer.arrayOffset() + buffer.position()
        val length = buffer.remaining()

        val extractor = ByteSlicer(array, offset, length)
        val builder = UuidHelper.Builder()

        var advData = extractor.readObject()
        if (advData == null || !processRecord(array, builder, advData)) {
            return fallback
        }

        // Reads until ByteSlicer returns null. The Boolean from processRecord is ignored here, so
        // an unhandled type stops nothing.
        while (true) {
            advData = extractor.readObject() ?: break
            processRecord(array, builder, advData)
        }

        return builder.build()
    }

    private fun processRecord(array: ByteArray, builder: UuidHelper.Builder, record: AdvertisingRecord): Boolean {
        // Wraps the same array with no copy. The buffer's position starts at record.offset, and
        // its limit is record.offset plus record.length.
        val buffer = ByteBuffer.wrap(array, record.offset, record.length)
        when (record.type) {
            KIND_ONE -> builder.addKindOne(KindOneField.fromBuffer(buffer))
            // Branches are tried in order. When the flag is set, this branch matches type 3 before
            // the KIND_THREE branch does, so type 3 goes to addScanMode.
            selectScanMode() -> builder.addScanMode(ScanModeField.fromBuffer(buffer))
            KIND_TWO -> builder.addKindTwo(KindTwoField.fromBuffer(buffer))
            KIND_THREE -> builder.addKindThree(KindThreeField.fromBuffer(buffer))
            else -> {
                // Text for an unsupported record type; it is built but not used.
                "${StringDecoder.decode(
                    "",
                    (StringSeed.seed() xor 0x58d0500a).toChar(),
                    (StringMask.mask() xor 0xfcf45aae.toInt()).toChar()
                )}${record.type}"
                // Nothing is added to the builder for this record.
                return false
            }
        }
        return true
    }

    const val KIND_ONE = 1
    private const val KIND_TWO = 2
    private const val KIND_THREE = 3

    private fun selectScanMode() = if (unsafe_useObsoleteUwbScanning) 0x03 else 0x04
}
