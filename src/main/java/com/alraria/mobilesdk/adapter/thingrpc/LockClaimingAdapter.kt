/*
 * Claims a lock by sending a public key in a claim conversation. Transport-level failures are
 * rethrown as the port's claiming exception.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.ClaimDeviceConversation
import com.alraria.mobilesdk.model.PublicKey
import com.alraria.mobilesdk.spi.LockClaimingPort
import com.alraria.mobilesdk.spi.exception.LockClaimingException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

/**
 * A LockClaimingPort implementation based on ThingRPC.
 */
class LockClaimingAdapter(private val context: SessionContext) : LockClaimingPort {

    @Suppress("KDocMissingDocumentation")
    override fun claim(macAddress: String, publicKey: PublicKey) {
        // Looked up outside the try, so only errors from the conversation itself are wrapped.
        val session = context.get(macAddress)
        try {
            // Any result of the conversation is ignored; finishing normally means the claim went
            // through.
            ClaimDeviceConversation(publicKey).execute(session)
        } catch (e: SessionException) {
            throw LockClaimingException(cause = e)
        } catch (e: ComException) {
            throw LockClaimingException(cause = e)
        } catch (e: Timeout) {
            throw LockClaimingException(cause = e)
        }
    }
}
