/*
 * Stores the client credentials that login and access fetching read through get.
 */
package com.alraria.mobilesdk.adapter.backend

interface ClientCredentialsContext {
    fun exists(): Boolean
    fun set(clientCredentials: ClientCredentials)
    fun get(): ClientCredentials
}
