/*
 * Downloads a client certificate through MobileKeys and blocks the caller until one is seen or the
 * retries run out. fetch asks for an endpoint update and suspends until the callback from
 * getEndpointCallback resumes it. It then waits retryInterval and calls hasCertificate, which
 * opens a Seos session on a fixed application and reads one data object. The loop ends when
 * hasCertificate returns true or after retryCount rounds, and in the second case fetch throws
 * ClientCertificateFetchingException.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

import com.alraria.mobilesdk.spi.ClientCertificateFetchingPort
import com.alraria.mobilesdk.spi.exception.ClientCertificateFetchingException
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.seos.access.Select
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionException
import com.assaabloy.seos.access.SessionParameters
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset
import com.assaabloy.seos.access.commands.Commands
import com.assaabloy.seos.access.commands.SeosObjects
import com.assaabloy.seos.access.domain.DataObject
import com.assaabloy.seos.access.domain.KeyNumber
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosTag
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class ClientCertificateFetchingAdapter(private val mobileKeys: MobileKeys) :
    ClientCertificateFetchingPort {

    /**
     * Turns the update result into a resumption of cont. Completion resumes with Unit. Failure
     * resumes with a ClientCertificateFetchingException wrapping the MobileKeysException, so the
     * error is thrown at the suspend point in fetch and ends its loop.
     */
    private fun getEndpointCallback(cont: Continuation<Unit>) =
        object : MobileKeysCallback {
            override fun handleMobileKeysTransactionCompleted() {
                cont.resume(Unit)
            }

            override fun handleMobileKeysTransactionFailed(ex: MobileKeysException) {
                cont.resumeWithException(
                    ClientCertificateFetchingException("Mobile keys transaction failed", ex)
                )
            }
        }

    /**
     * Returns true only when the data object is read, is non-null, and its bytes differ from the
     * fixed three-byte value. A null value, that exact value, or a SessionException or
     * MobileKeysException while opening or executing all give false.
     */
    private fun hasCertificate(): Boolean {
        val certOid = Oid.fromDotNotation("1.2.752.158.16.0.80.1")
        val seosDataTag = SeosTag(0xFF01)
        var empty = false
        var session: Session? = null
        try {
            val params = SessionParameters.Builder()
                .setSelection(Select.selectAdf(certOid))
                .setPrivacyKeyset(DisabledPrivacyKeyset(KeyNumber.KEY_0))
                .build()
            session = mobileKeys.openSeosAccessApiSession(params)
            val result = session.execute(
                Commands.getSeosObject(
                    SeosObjects.dataObject(
                        seosDataTag
                    )
                )
            )
            val data = (result.responseData() as DataObject).seosData()
            if (data != null && !data.contentEquals(byteArrayOf(2, 1, 0))) empty = true

        } catch (e: SessionException) {
            //No certificates
        } catch (e: MobileKeysException) {
            // No certificates
        } finally {
            // Runs on every path, including the caught exceptions; session is still null if
            // opening it threw, so nothing is closed then.
            session?.close()
        }
        return empty
    }

    /**
     * The do-while always runs at least once, so a retryCount of 0 or 1 gives one update and one
     * check. A retryCount of 3 gives at most three rounds, each waiting retryInterval milliseconds
     * before the check.
     */
    override fun fetch(retryCount: Int, retryInterval: Long) {
        runBlocking {
            var count = 0
            var hasCertificate = false
            do {

                // Resumes only when the update callback fires, so the wait and the check never
                // start before the update has finished.
                suspendCoroutine<Unit> {
                    mobileKeys.endpointUpdate(
                        getEndpointCallback(it)
                    )
                }
                delay(retryInterval)
                hasCertificate = hasCertificate()

                count++
            } while (count < retryCount && !hasCertificate
            )
            if (!hasCertificate) {
                throw ClientCertificateFetchingException("Fetch request timeout")
            }
        }
    }
}
