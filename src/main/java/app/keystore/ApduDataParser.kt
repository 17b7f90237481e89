package app.keystore

import com.assaabloy.seos.access.apdu.ApduCommand

/** Parses a reader's command APDU for the card session; a malformed one is a left with the reason. */
class ApduDataParser {
    fun decode(data: ByteArray): ParseResult<String, ApduCommand2> = try {
        ParseResult.right(ApduCommand2(ApduCommand.parse(data)))
    } catch (e: RuntimeException) {
        ParseResult.left(e.message ?: e.toString())
    }
}
