/*
 * Wraps a reader and URI as a no-argument callback that opens the reader synchronously.
 */
package app.keystore

import android.net.Uri

class OpenReaderAction(val reader: NetworkReaderImpl, val uri: Uri) : () -> Unit {
    override fun invoke() {
        reader.openNetworkReaderSynchronous(uri)
    }
}
