/*
 * Contract for fetching certificates, with no input and no result.
 */
package com.alraria.mobilesdk.core.service

internal interface ICertificateFetchingService {
    fun fetchCertificates()
}
