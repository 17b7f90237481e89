package com.alraria.mobilesdk.api.exception

/**
 * This exception is thrown if the invitation code used to claim a lock has no characters.
 */
class EmptyInvitationCodeException(message: String) : InvalidInvitationCodeException(message)
