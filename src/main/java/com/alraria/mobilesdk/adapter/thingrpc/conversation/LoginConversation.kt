/*
 * Logs a session in once per delegation and collects every permission granted. Each delegation's
 * encoded bytes are decoded from CBOR into a SignedChain, sent through "Session"/"login", and the
 * returned permissions are merged into one set.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.alraria.mobilesdk.model.Delegation
import com.assaabloy.stg.aadcp.thingrpc.common.CBORSerializer
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.Login
import com.assaabloy.stg.aadcp.thingrpc.deleg.SignedChain
import com.assaabloy.stg.android.aadcp.Session

class LoginConversation(
    private val delegations: List<Delegation>
): Conversation<Set<String>> {
    private val serializer = CBORSerializer.instance()

    /**
     * Makes one login round trip for a single chain and returns the lock's raw response.
     */
    private fun getPermissions(
        session: Session,
        signedDelegationChain: SignedChain
    ): Login.Response = session.call(
        "Session",
        "login",
        signedDelegationChain,
        Login.Response::class.java
    )

    /**
     * Runs the logins in list order. A permission granted by several delegations appears once, and
     * an empty list makes no calls and returns an empty set.
     */
    override fun execute(session: Session): Set<String> = buildSet {
        delegations.forEach {
            // A delegation whose bytes do not decode stops the loop, so no set is returned.
            val signedDelegationChain = serializer.fromBytes(
                it.encoded,
                SignedChain::class.java
            )

            getPermissions(session, signedDelegationChain).permissions.forEach { permission ->
                add(permission)
            }
        }
    }

    override fun priority() = Conversation.Priority.HIGH
}
