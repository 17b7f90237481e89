/*
 * Declares setting up an endpoint from an invitation code, returning an Int and possibly throwing
 * InterruptedException.
 */
package com.alraria.mobilesdk.spi

interface EndpointSetupPort {
    @Throws(InterruptedException::class)
    fun setupEndpoint(invitationCode: String): Int
}
