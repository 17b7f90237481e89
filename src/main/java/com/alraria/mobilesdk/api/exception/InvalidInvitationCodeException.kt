package com.alraria.mobilesdk.api.exception

/**
 * This exception is thrown if the invitation code used to claim a lock is invalid.
 */
open class InvalidInvitationCodeException(message: String) : Throwable(message)
