/*
 * Known session error kinds, each holding the exact string that DefaultErrorTypeFactory compares
 * against. Changing a raw value changes which incoming strings match that kind.
 */
package com.assaabloy.stg.android.aadcp.error

enum class SessionError(override val raw: String) : ErrorType {
    BAD_PARAM("BadParam"),
    ACCESS_DENIED("AccessDenied"),
    BAD_SIGNATURE("BadSignatureException"),
    BLACKLISTED("Blacklisted"),
    ILLEGAL_STATE("IllegalState"),
    NO_SUCH_OBJECT("NoSuchObject"),
    NOT_IMPLEMENTED("NotImplementedException"),
    NOT_SUPPORTED("NotSupported"),
    SESSION_NOT_OPEN("SessionNotOpen"),
    TIMEOUT("TimeOut"),
    OPEN_SESSION_FAILED("OpenSessionFailed"),
    HOST_NOT_CONNECTED("HostNotConnected");
}
