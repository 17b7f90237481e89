/*
 * Holds the user ID and access key sent when logging in.
 */
package com.alraria.mobilesdk.adapter.backend

import java.util.UUID

data class ClientCredentials(
    val userId: UUID,
    val accessKey: String
)
