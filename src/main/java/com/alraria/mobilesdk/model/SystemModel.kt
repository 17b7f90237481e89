/*
 * Describes a system by id and public key, keeping its name private to the class.
 */
package com.alraria.mobilesdk.model

import java.util.UUID

data class SystemModel(
    val id: UUID,
    private val name: String,
    val publicKey: PublicKey
)
