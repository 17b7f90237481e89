/*
 * Pairs a validated invitation code with its environment URL string.
 */
package com.alraria.mobilesdk.api.model

data class Invitation(val invitationCode: InvitationCode, val environmentUrl: String)
