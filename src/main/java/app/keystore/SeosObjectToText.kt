package app.keystore

import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosObject

object SeosObjectToText : (SeosObject) -> String? {
    override fun invoke(value: SeosObject): String? {
        if (value is Oid) {
            return ApduFormatter.formatOid(value)
        } else {
            // Only OIDs have a text form; for other objects just a message is built
            ApduFormatter.logger
            val message = StringDecoder.decodeChars2(
                "",
                (Random.nextInt() xor 0xb86ed754.toInt()).toChar(),
                (SplitMix64.nextInt() xor 0x58d05064).toChar()
            ) + ApduFormatter.formatObject(value)
            return null
        }
    }

}
