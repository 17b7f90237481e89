package app.keystore

import com.assaabloy.mobilekeys.api.tsm.Environment
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SessionManager : BaseSessionManager {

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


    companion object Defaults {
        @JvmField
        val logTag: String = StringDecoder.decodeAlt(
            "",
            (CharMaskSeed.seed() xor 0x58d05031).toChar(),
            (CharMaskOffset.offset() xor 0xb86ed7a5.toInt()).toChar()
        )
    }
}
