/*
 * Pairs a public key string with the list of permissions it holds on the enclosing lock.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

data class LockAccessResponseItemsInnerAccessesInner (
    @Json(name = "publicKey")
    val publicKey: String,
    @Json(name = "permissions")
    val permissions: List<LockAccessResponseItemsInnerAccessesInnerPermissionsInner>,
)
