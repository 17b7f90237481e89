/*
 * Registers this device as a MobileKeys endpoint from an invitation code and returns its Seos id.
 * The caller stays blocked until setup ends. The setup call is posted to the main thread while
 * runBlocking waits on a suspended coroutine. That coroutine is resumed either by the MobileKeys
 * callback or by the already-set-up branch, with an id or an EndpointSetupException.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

import android.os.Handler
import android.os.Looper
import com.alraria.mobilesdk.spi.EndpointSetupPort
import com.alraria.mobilesdk.spi.exception.EndpointSetupException
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

class EndpointSetupAdapter(private val mobileKeys: MobileKeys) : EndpointSetupPort {

    override fun setupEndpoint(invitationCode: String): Int {
        return runBlocking {
            // The continuation must be resumed exactly once. Each path in the posted block leads
            // to one resume: through the callback, the else branch or the catch.
            suspendCoroutine { cont ->
                val callback = object : MobileKeysCallback {
                    override fun handleMobileKeysTransactionCompleted() {
                        // The Seos id is read from endpointInfo only after the transaction
                        // completes, and is converted with toInt to give the Int result.
                        cont.resume(mobileKeys.endpointInfo.seosId.toInt())
                    }

                    override fun handleMobileKeysTransactionFailed(e: MobileKeysException) {
                        cont.resumeWithException(
                            EndpointSetupException("Mobile keys transaction failed", e)
                        )
                    }
                }
                // An endpoint that is already set up fails at once, and endpointSetup is never
                // called, so the invitation code is not used. MobileKeys is called on the main thread, and
                // its failure to read the endpoint fails the setup as a failed transaction does.
                Handler(Looper.getMainLooper()).post {
                    try {
                        if (!mobileKeys.isEndpointSetupComplete) {
                            mobileKeys.endpointSetup(
                                callback,
                                invitationCode,
                                EndpointSetupConfiguration.Builder().build()
                            )
                        } else {
                            cont.resumeWithException(
                                EndpointSetupException("Mobile keys endpoint already setup")
                            )
                        }
                    } catch (e: MobileKeysException) {
                        // Reusing the callback wraps a thrown MobileKeysException in the same
                        // EndpointSetupException as a failed transaction.
                        callback.handleMobileKeysTransactionFailed(e)
                    }
                }
            }
        }
    }
}
