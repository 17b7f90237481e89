/*
 * Declares fetching the client certificate with a retry count and a retry interval.
 */
package com.alraria.mobilesdk.spi

interface ClientCertificateFetchingPort {
    fun fetch(retryCount: Int, retryInterval: Long)
}
