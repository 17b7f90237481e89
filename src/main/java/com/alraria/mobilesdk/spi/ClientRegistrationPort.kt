/*
 * Declares activating a client for an endpoint id and invitation code, possibly throwing
 * IOException.
 */
package com.alraria.mobilesdk.spi

import java.io.IOException

interface ClientRegistrationPort {
    @Throws(IOException::class)
    fun activate(endpointId: Int, invitationCode: String)
}
