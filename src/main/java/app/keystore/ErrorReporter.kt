/*
 * Observes ErrorConstants items, building a text from a prefix, the item's key text and its
 * values, then returning the item unchanged.
 */
package app.keystore

import org.slf4j.Logger
import org.slf4j.LoggerFactory

public class ErrorReporter : ItemObserver<ErrorConstants> {


    val logger: Logger = LoggerFactory.getLogger(ErrorReporter::class.java)!!

    override fun mapItem(item: ErrorConstants): ErrorConstants {

        val s = StringDecoder.decodeB("", (XorKeySourceB.nextInt() xor 0x58d0507e).toChar(), (CharKeyB.nextInt() xor 0xe5c60ba).toChar()) + item.key.asText() + item.values

        return item
    }
}
