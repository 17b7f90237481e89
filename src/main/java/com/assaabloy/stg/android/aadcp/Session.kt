/*
 * Defines what a client can do with a connected host: read info, permissions, objects, profiles
 * and conversation metadata, claim it, add delegations, make generic calls and subscribe to
 * events. The open, isOpen and close methods manage the connection. In SessionImpl, every remote
 * operation throws SessionException with SESSION_NOT_OPEN until open has succeeded. Failures reach
 * the caller as SessionException.
 */
package com.assaabloy.stg.android.aadcp

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable
import com.assaabloy.stg.aadcp.thingrpc.deleg.SignedChain
import com.assaabloy.stg.android.aadcp.entities.AadcpObject
import com.assaabloy.stg.android.aadcp.entities.AadcpProfile
import com.assaabloy.stg.android.aadcp.entities.ConversationMeta
import com.assaabloy.stg.android.aadcp.entities.DeviceIdentity
import com.assaabloy.stg.android.aadcp.entities.Info
import com.assaabloy.stg.android.aadcp.entities.ObjectMeta
import com.assaabloy.stg.android.aadcp.entities.Permission
import com.assaabloy.stg.android.aadcp.error.SessionException
import com.assaabloy.stg.android.aadcp.event.EventHandler
import com.assaabloy.stg.android.aadcp.event.Subscription
import com.assaabloy.stg.android.util.ImmutableByteArray

interface Session {

    fun open()

    fun isOpen() : Boolean

    fun close()

    /**
     * Returns the permission set that the host reports after it applies the chain.
     */
    @Throws(SessionException::class)
    fun addDelegation(delegationChain: SignedChain) : Set<Permission>

    val clientPublicKey : ImmutableByteArray

    val hostPublicKey : ImmutableByteArray

    @get:Throws(SessionException::class)
    val info: Info

    @get:Throws(SessionException::class)
    val myPermissions: Set<Permission>

    @get:Throws(SessionException::class)
    val objects : List<AadcpObject>

    @Throws(SessionException::class)
    fun getObject(name: String) : AadcpObject

    @Throws(SessionException::class)
    fun getObjectMeta(objectName: String) : ObjectMeta

    @Throws(SessionException::class)
    fun getConversations(objectName: String) : List<String>

    /**
     * Returns only those conversations of the object whose metadata lists at least one permission
     * that myPermissions also holds.
     */
    @Throws(SessionException::class)
    fun getAuthorizedConversations(objectName: String) : List<String>

    @Throws(SessionException::class)
    fun getConversationMeta(objectName: String, conversation: String) : ConversationMeta

    @Throws(SessionException::class)
    fun getDeviceIdentity(isCertificateRequired: Boolean, challenge: ByteArray) : DeviceIdentity

    @Throws(SessionException::class)
    fun claim(serviceName: String, publicKey: ByteArray)

    /**
     * SessionImpl claims with its own clientPublicKey when no key is given.
     */
    @Throws(SessionException::class)
    fun claim(serviceName: String)

    @get:Throws(SessionException::class)
    val profiles: List<AadcpProfile>

    /**
     * The overloads without a timeout use the session's default call timeout, and the one without
     * a request sends an empty request.
     */
    @Throws(SessionException::class)
    fun <T> call(service: String, operation: String, response: Class<T>): T

    @Throws(SessionException::class)
    fun <T> call(service: String, operation: String, request: ThingRpcSerializable, response: Class<T>): T

    @Throws(SessionException::class)
    fun <T> call(service: String, operation: String, timeout: Long, request: ThingRpcSerializable, response: Class<T>): T

    /**
     * This overload uses the session's default call timeout while it waits for the subscription to
     * be set up.
     */
    @Throws(SessionException::class)
    fun event(objectName: String, conversation: String, eventHandler: EventHandler): Subscription

    @Throws(SessionException::class)
    fun event(objectName: String, conversation: String, timeout: Long, eventHandler: EventHandler): Subscription

}
