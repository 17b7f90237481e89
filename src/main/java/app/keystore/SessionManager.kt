/*
 * Gives each application one shared SessionManager, an HttpApiClient that also acts as a
 * ChannelConfig. The no-argument and three-number constructors cover all invitation environments,
 * and the Environment constructor covers only the one it is given. save forwards each event to the
 * events delegate. Only getInstance sets that delegate, so a SessionManager built directly throws
 * when save is called.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.tsm.Environment
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SessionManager : HttpApiClient, ChannelConfig {

    private val logger3: Logger = LoggerFactory.getLogger(SessionManager::class.java)!!

    constructor() : super(InvitationEnvironment.ALL_ENVIRONMENTS)

    constructor(rootCA: Int, cameraId: Int, zoomFactor: Int) : super(
        InvitationEnvironment.ALL_ENVIRONMENTS, rootCA, cameraId, zoomFactor, false
    )

    constructor(environment: Environment) : super(listOf(environment)) {
        environment.displayName()
        environment.url()
        environment.publicKey()
    }

    /** The event bus of [getInstance]'s context, where the network reader's connection events go. */
    private lateinit var events: ChannelConfig

    override fun save(event: Any) = events.save(event)

    companion object Defaults {
        @JvmField
        val logTag: String = StringDecoder.decodeAlt(
            "",
            (CharMaskSeed.seed() xor 0x58d05031).toChar(),
            (CharMaskOffset.offset() xor 0xb86ed7a5.toInt()).toChar()
        )

        private val instances = HashMap<Context, SessionManager>()

        /** The session manager of an application context, saving its events to that context's event bus. */
        @JvmStatic
        fun getInstance(context: Context): SessionManager = synchronized(instances) {
            // The key falls back to the given context when applicationContext is null. Otherwise
            // all contexts of one app map to the same instance, and the lock makes concurrent
            // first calls create only one.
            instances.getOrPut(context.applicationContext ?: context) {
                // The event bus comes from the context passed in, not from the application context
                // used as the key.
                SessionManager().apply { events = ChannelConfig.forService(context) }
            }
        }
    }
}
