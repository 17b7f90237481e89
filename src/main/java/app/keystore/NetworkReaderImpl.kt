package app.keystore

import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController

/**
 * Implementation of [NetworkReaderController] that opens a network reader
 * either asynchronously or synchronously.
 */
class NetworkReaderImpl(private val mParameters: NetworkParameters,
                        private val mSessionManager: SessionManager) : NetworkReaderController {

    override fun networkConfiguration(): NetworkParameters {
        return mParameters
    }

    /**
     * Opens network reader to URI.
     *
     * @param uri The URI opened by the reader
     */
    override fun openNetworkReader(uri: Uri) {
        executeAsync(OpenReaderAction(this, uri))
    }

    override fun openNetworkReaderSynchronous(uri: Uri): Boolean {
        val seResponse =
                NetworkRequestLauncher.launch(
                        MobileKeysApi.getInstance().mobileKeys,
                        ReaderRequest(
                                uri.host + uri.path + uri.port,
                                mSessionManager
                        ),
                        SocketSeosResource(mParameters, uri),
                        ErrorSource.NETWORK_READER
                )
        return seResponse
    }
}
