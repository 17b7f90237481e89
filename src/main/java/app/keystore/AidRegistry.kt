package app.keystore

import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants

/**
 * The AIDs a reader may SELECT over the exchange (`ApduExchange`): the Seos applet's, answered by the vault's
 * applet. This build knows no other AID (the tree names none). Written from its caller.
 */
object AidRegistry {
    @JvmStatic
    fun isSeosAid(aid: ByteArray): Boolean = aid.contentEquals(SeosConstants.getSeosAppletAid())

    @JvmStatic
    fun isKnownAid(aid: ByteArray): Boolean = isSeosAid(aid)

    /** The answer to the reader's SELECT once the applet is selected: success, no data. */
    @JvmStatic
    fun selectAid(aid: ByteArray): ApduResult = ApduResult(StatusWord.NO_ERROR, ByteArray(0))
}
