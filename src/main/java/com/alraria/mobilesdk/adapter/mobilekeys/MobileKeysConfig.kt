/*
 * Immutable value holding an id and a description, each optional when constructing.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

data class MobileKeysConfig(
    val id: String = "",
    val description: String = ""
)
