/*
 * Puts a Session on top of a ClientSession. open creates the ClientSession through the factory and
 * starts it, and every remote operation then goes through whenOpen, which rejects work until the
 * ClientSession is alive. The typed getters and the other operations all end in the five-argument
 * call. call sends the request to a named object, waits up to the timeout and turns any exception
 * into a SessionException using the error type factories. Event subscriptions route incoming
 * events through the EventHandlerRegister.
 */
package com.assaabloy.stg.android.aadcp

import com.assaabloy.stg.aadcp.thingrpc.client.ClientSession
import com.assaabloy.stg.aadcp.thingrpc.client.ReqException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcEmpty
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.Claim
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetConMeta
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetDeviceIdentity
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetInfo
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetMeta
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetMyPermissions
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetObjects
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetProfiles
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.Login
import com.assaabloy.stg.aadcp.thingrpc.deleg.SignedChain
import com.assaabloy.stg.android.aadcp.cache.DefaultRpcCache
import com.assaabloy.stg.android.aadcp.cache.RpcCache
import com.assaabloy.stg.android.aadcp.entities.AadcpObject
import com.assaabloy.stg.android.aadcp.entities.AadcpProfile
import com.assaabloy.stg.android.aadcp.entities.ConversationMeta
import com.assaabloy.stg.android.aadcp.entities.DeviceIdentity
import com.assaabloy.stg.android.aadcp.entities.Info
import com.assaabloy.stg.android.aadcp.entities.ObjectMeta
import com.assaabloy.stg.android.aadcp.entities.Permission
import com.assaabloy.stg.android.aadcp.error.DefaultErrorTypeFactory
import com.assaabloy.stg.android.aadcp.error.ErrorTypeFactory
import com.assaabloy.stg.android.aadcp.error.SessionError
import com.assaabloy.stg.android.aadcp.error.SessionException
import com.assaabloy.stg.android.aadcp.error.UnknownSessionError
import com.assaabloy.stg.android.aadcp.event.DefaultEventHandlerRegister
import com.assaabloy.stg.android.aadcp.event.EventHandler
import com.assaabloy.stg.android.aadcp.event.EventHandlerRegister
import com.assaabloy.stg.android.aadcp.event.Subscription
import com.assaabloy.stg.android.aadcp.util.Logger
import com.assaabloy.stg.android.aadcp.util.isOpen
import com.assaabloy.stg.android.aadcp.util.toPermission
import com.assaabloy.stg.android.util.ImmutableByteArray

/**
 * Guards every remote operation: the block runs only when a ClientSession exists and is alive.
 */
@Throws(SessionException::class)
internal fun <T> whenOpen(clientSession: ClientSession?, whenOpen: (ClientSession) -> T): T {
    if (clientSession == null || !clientSession.isAlive) {
        throw SessionException(SessionError.SESSION_NOT_OPEN)
    }
    return whenOpen(clientSession)
}

// The first error type recognised by a factory wins; otherwise the error is reported as unknown.
internal fun Exception.toSessionException(objectName: String,
                                          conversation: String,
                                          errorTypeFactories: Set<ErrorTypeFactory>): SessionException = when (this) {
    is ReqException -> errorTypeFactories.asSequence().mapNotNull {
        // Factories are asked in the set's iteration order, and the first one that returns a
        // non-null type is used.
        it.parseType(objectName, conversation, type)
    }.firstOrNull()?.let {
        SessionException(it, message)
    } ?: SessionException(UnknownSessionError(this.type), message)
    is Timeout -> SessionException(SessionError.TIMEOUT)
    else -> SessionException(UnknownSessionError(message ?: ""), message)
}

/**
 * The primary constructor lets a caller inject the session factory, event register and cache. The
 * secondary constructor fills these with the default implementations.
 */
internal class SessionImpl(
    private val byteChannel: ByteChannel,
    private val serializer: ThingRpcDomainSerializer,
    private val delegationChains: List<SignedChain>,
    hostPublicKey: ByteArray,
    clientPublicKey: ByteArray,
    errorTypeFactory: ErrorTypeFactory,
    private val clientSessionFactory: ClientSessionFactory,
    internal val eventHandlers: EventHandlerRegister,
    private val callTimeout: Long,
    internal val logger: Logger,
    private val cache: RpcCache
) : Session {
    /**
     * Both keys are copied, so later changes to the caller's arrays do not reach the session.
     */
    override val hostPublicKey = ImmutableByteArray(*hostPublicKey.copyOf())
    override val clientPublicKey = ImmutableByteArray(*clientPublicKey.copyOf())
    /**
     * Marked volatile so that a session assigned by open on one thread can be seen by other
     * threads that call into this object.
     */
    @Volatile
    private var clientSession: ClientSession? = null
    /**
     * setOf keeps insertion order, so the supplied factory is asked before
     * DefaultErrorTypeFactory. If the caller passes DefaultErrorTypeFactory itself, the set holds
     * only one entry.
     */
    internal val errorTypeFactories = setOf(errorTypeFactory, DefaultErrorTypeFactory)

    internal constructor(
        byteChannel: ByteChannel,
        serializer: ThingRpcDomainSerializer,
        delegationChains: List<SignedChain>,
        hostPublicKey: ByteArray,
        clientPublicKey: ByteArray,
        errorTypeFactory: ErrorTypeFactory,
        callTimeout: Long,
        logger: Logger
    ) : this(
        byteChannel,
        serializer,
        delegationChains,
        hostPublicKey,
        clientPublicKey,
        errorTypeFactory,
        DefaultClientSessionFactory,
        DefaultEventHandlerRegister(),
        callTimeout,
        logger,
        DefaultRpcCache()

    )

    override fun isOpen(): Boolean = clientSession?.isAlive == true

    /**
     * Calling open again while the session is open does nothing.
     */
    override fun open() {
        if (!clientSession.isOpen()) {
            clientSession = clientSessionFactory.createClientSession(
                byteChannel,
                hostPublicKey.raw,
                serializer
            )
            try {
                // With an empty delegation list, the session is started without any delegations.
                if (delegationChains.isNotEmpty()) {
                    clientSession?.start(*delegationChains.toTypedArray())
                } else {
                    clientSession?.startWithNoDelegations()
                }
            } catch (e: Exception) {
                logger.logError(e, "Failed to open session")
                clientSession?.close()
                throw SessionException(SessionError.OPEN_SESSION_FAILED, e.message)
            }
        }
    }

    override fun addDelegation(delegationChain: SignedChain): Set<Permission> {
        // The getMyPermissions entry is dropped before login, because a new delegation chain can
        // change the granted permissions.
        cache.invalidate("Session", "getMyPermissions")
        return call(
            "Session",
            "login",
            delegationChain,
            Login.Response::class.java
        ).permissions.map { it.toPermission() }.toSet()
    }

    override val info: Info
        get() = Info.fromGetInfoResponse(cachedCall("Thing", "getInfo", GetInfo.Response::class.java))

    override fun getDeviceIdentity(isCertificateRequired: Boolean, challenge: ByteArray): DeviceIdentity {
        // The challenge bytes go into the request's n field, and cert asks for a certificate.
        // Unlike the other reads, this call uses a fixed timeout of 10_000 instead of callTimeout.
        val req = GetDeviceIdentity.Request.builder().cert(isCertificateRequired).n(challenge).build()
        return DeviceIdentity.fromGetDeviceIdentityResponse(
            cachedCall("Thing", "getDeviceIdentity", GetDeviceIdentity.Response::class.java, 10_000, req)
        )
    }

    override val profiles: List<AadcpProfile>
        get() = cachedCall("Thing", "getProfiles", GetProfiles.Response::class.java).profiles.map {
            AadcpProfile.fromGetProfile(it)
        }.toList()

    override fun claim(serviceName: String) = claim(serviceName, clientPublicKey.raw)

    override fun claim(serviceName: String, publicKey: ByteArray) {
        // A claim can change both the permissions and the host info, so both entries are dropped
        // before the request is sent.
        cache.invalidate("Session", "getMyPermissions")
        cache.invalidate("Thing", "getInfo")
        val req = Claim.Request.builder()
            .name(serviceName)
            .pub(publicKey)
            .time(System.currentTimeMillis()).build()
        call("Thing", "claim", req, Claim.Response::class.java)
    }

    override val myPermissions: Set<Permission>
        get() = cachedCall("Session", "getMyPermissions", GetMyPermissions.Response::class.java).permissions.map { permission ->
            permission.toPermission()
        }.toSet()

    /**
     * Fetches the whole object list on each call and returns the first object with a matching
     * name.
     */
    override fun getObject(name: String): AadcpObject = objects.firstOrNull { it.name == name }
        ?: throw SessionException(SessionError.NO_SUCH_OBJECT)

    override val objects: List<AadcpObject>
        get() = cachedCall("Thing", "getObjects", GetObjects.Response::class.java).objects.map { objectInfo ->
            AadcpObject.from(objectInfo.name, objectInfo.types)
        }.toList()

    override fun getObjectMeta(objectName: String): ObjectMeta =
        ObjectMeta.fromGetMetaResponse(cachedCall(objectName, "getMeta", GetMeta.Response::class.java))

    override fun getConversations(objectName: String): List<String> = getObjectMeta(objectName).conversations

    override fun getAuthorizedConversations(objectName: String): List<String> {
        // The permission set is read once and reused for every conversation.
        val myPermissions = this.myPermissions
        // Makes one getConversationMeta request per conversation. For example, with conversations
        // a (permission X) and b (permission Y) and myPermissions {X}, the result is [a]. A
        // conversation whose metadata lists no permissions is never kept.
        return getConversations(objectName)
            .map { getConversationMeta(objectName, it) }
            .filter { conversationMeta -> conversationMeta.permissions.any(myPermissions::contains) }
            .map { it.name }
    }

    override fun getConversationMeta(objectName: String, conversation: String): ConversationMeta {
        val request = GetConMeta.Request.builder().name(conversation).build()
        return ConversationMeta.fromConMetaResponse(
            cachedCall(objectName, "getConMeta", GetConMeta.Response::class.java, callTimeout, request)
        )
    }

    override fun <T> call(service: String, operation: String, response: Class<T>): T = call(service, operation, callTimeout, ThingRpcEmpty.instance(), response)

    override fun <T> call(service: String, operation: String, request: ThingRpcSerializable, response: Class<T>): T = call(service, operation, callTimeout, request, response)

    /**
     * Swaps the parameter order of the five-argument call, so that by default it uses callTimeout
     * and an empty request. It calls call directly and does not read from cache.
     */
    private fun <T> cachedCall(objectName: String, conversation: String, expected: Class<T>, timeout: Long = callTimeout, parameters: ThingRpcSerializable = ThingRpcEmpty.instance()): T = call(objectName, conversation, timeout, parameters, expected)

    /**
     * The log line records the operation and class names but not the request contents.
     */
    override fun <T> call(service: String, operation: String, timeout: Long, request: ThingRpcSerializable, response: Class<T>): T {
        logger.log("CALL", "Conversation: $operation, parameters: ${request::class.java.name}, expected: ${response.name}")
        // The SESSION_NOT_OPEN exception from whenOpen is thrown outside the try, so it reaches
        // the caller unchanged.
        return whenOpen(clientSession) {
            try {
                // Looks up the object by service name, sends the operation, and blocks until a
                // response of the expected class arrives or the timeout expires.
                it.getObject(service).call(operation, request).get(timeout, response)
            } catch (e: Exception) {
                logger.logError(e, "Call failed. ObjectName: $service, conversation: $operation")
                throw e.toSessionException(service, operation, errorTypeFactories)
            }
        }
    }

    override fun event(objectName: String, conversation: String, eventHandler: EventHandler): Subscription =
        event(objectName, conversation, callTimeout, eventHandler)

    override fun event(objectName: String, conversation: String, timeout: Long, eventHandler: EventHandler): Subscription {
        return whenOpen(clientSession) { session ->
            try {
                // Looks up the object in the live ClientSession's own object list rather than
                // through the objects property. The NO_SUCH_OBJECT thrown here is caught below and
                // rethrown as it is.
                val myObject = session.objects.firstOrNull { it.name == objectName }
                    ?: throw SessionException(SessionError.NO_SUCH_OBJECT)
                // The handler is looked up in eventHandlers for each incoming event, so an event
                // is delivered only while the register returns that handler. get(timeout) waits
                // for the subscription to be confirmed before the handler is registered.
                myObject.event(conversation) { event -> eventHandlers.getRegisteredEventHandler(eventHandler)?.handleEvent(event) }.get(timeout)
                eventHandlers.register(eventHandler)
                // unsubscribe only removes the handler from eventHandlers. It does not touch the
                // underlying event subscription.
                object : Subscription {
                    override fun unsubscribe() {
                        eventHandlers.unregister(eventHandler)
                    }
                }
            } catch (e: Exception) {
                logger.logError(e, "Event failed. ObjectName: $objectName, conversation: $conversation")
                // Removes the handler on any failure, so a failed subscription does not leave it
                // registered.
                eventHandlers.unregister(eventHandler)
                // A SessionException is passed through unchanged, and any other exception is
                // mapped with the error type factories.
                throw (e as? SessionException) ?: e.toSessionException(objectName, conversation, errorTypeFactories)
            }
        }
    }

    override fun close() {
        // Closing when the session is not open does nothing. The field keeps the closed
        // ClientSession, and a later open replaces it.
        if (clientSession.isOpen()) {
            clientSession?.close()
        }
    }
}
