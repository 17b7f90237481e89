/*
 * Packages the adapter, data and flag as a no-argument function that creates a reader session when
 * invoked.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.session.ReaderSession

class ReaderSessionCall(
    val keysApi: SessionAdapter,
    val data: ByteArray,
    val flag: Boolean
) : () -> ReaderSession {

    override fun invoke(): ReaderSession {
        return SessionAdapter.of(keysApi).createReaderSession(data, flag)
    }
}
