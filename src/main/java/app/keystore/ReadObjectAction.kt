/*
 * Wraps a single readObject call on the stream so it can be passed wherever a no-argument function
 * is expected.
 */
package app.keystore

import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject

internal class ReadObjectAction(private val stream: SeosInputStream) : () -> SeosObject {
    override fun invoke(): SeosObject = stream.readObject()
}
