/*
 * Declares setting up client authentication against a given environment URL.
 */
package com.alraria.mobilesdk.spi

import java.net.URL

interface ClientAuthenticatorSetupPort {
    fun setupClientAuthenticator(environmentUrl: URL)
}
