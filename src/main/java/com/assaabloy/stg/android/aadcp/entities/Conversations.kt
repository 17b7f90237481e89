/*
 * Gathers the conversation names used for standard requests as compile-time constants.
 */
package com.assaabloy.stg.android.aadcp.entities

object Conversations {
    const val GetInfo = "getInfo"
    const val GetDeviceIdentity = "getDeviceIdentity"
    const val GetObjects= "getObjects"
    const val GetMeta = "getMeta"
    const val GetConversationMeta = "getConMeta"
    const val GetMyPermissions = "getMyPermissions"
    const val Login = "login"
}
