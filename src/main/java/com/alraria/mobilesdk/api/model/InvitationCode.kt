/*
 * Wraps an invitation code string and checks it at construction, so every InvitationCode instance
 * holds a well-formed code.
 */
package com.alraria.mobilesdk.api.model

import com.alraria.mobilesdk.api.exception.EmptyInvitationCodeException
import com.alraria.mobilesdk.api.exception.InvalidInvitationCodeException
import java.util.regex.Pattern

data class InvitationCode(val value: String) {
    /**
     * The empty check runs first, so an empty string raises EmptyInvitationCodeException rather
     * than InvalidInvitationCodeException.
     */
    init {
        if (value.isEmpty()) {
            throw EmptyInvitationCodeException("Invitation code is empty!")
        }
        if (!isValid()) {
            throw InvalidInvitationCodeException("Invitation code is invalid!")
        }
    }
    private fun isValid(): Boolean {
        // Nineteen characters is four groups of four uppercase letters or digits plus three
        // hyphens, e.g. AB12-CD34-EF56-GH78; lowercase letters fail the pattern.
        return if (value.length == MAX_LENGTH) {
            Pattern.compile("^[0-9A-Z]{4}-[0-9A-Z]{4}-[0-9A-Z]{4}-[0-9A-Z]{4}\$").matcher(value).matches()
        } else {
            false
        }
    }
}

private const val MAX_LENGTH = 19
