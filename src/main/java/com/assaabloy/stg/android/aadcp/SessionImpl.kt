package com.assaabloy.stg.android.aadcp

import com.assaabloy.stg.aadcp.thingrpc.client.ClientSession
import com.assaabloy.stg.aadcp.thingrpc.client.ReqException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.android.aadcp.error.ErrorTypeFactory
import com.assaabloy.stg.android.aadcp.error.SessionError
import com.assaabloy.stg.android.aadcp.error.SessionException
import com.assaabloy.stg.android.aadcp.error.UnknownSessionError

/**
 * Runs the block only on a live session. A null or dead one throws SESSION_NOT_OPEN before the
 * block runs.
 */
@Throws(SessionException::class)
internal fun <T> ClientSession?.whenOpen(whenOpen: ClientSession.() -> T): T {
    if (this == null || !this.isAlive) {
        throw SessionException(SessionError.SESSION_NOT_OPEN)
    }
    return whenOpen(this)
}

// The first error type recognised by a factory wins; otherwise the error is reported as unknown.
internal fun Exception.toSessionException(objectName: String,
                                          conversation: String,
                                          errorTypeFactories: Set<ErrorTypeFactory>): SessionException = when (this) {
    is ReqException -> errorTypeFactories.asSequence().mapNotNull {
        // The sequence asks factories lazily, so the rest are skipped once one returns a type. Set
        // order decides which factory that is.
        it.parseType(objectName, conversation, type)
    }.firstOrNull()?.let {
        SessionException(it, message)
    } ?: SessionException(UnknownSessionError(this.type), message)
    is Timeout -> SessionException(SessionError.TIMEOUT)
    else -> SessionException(UnknownSessionError(message ?: ""), message)
}
