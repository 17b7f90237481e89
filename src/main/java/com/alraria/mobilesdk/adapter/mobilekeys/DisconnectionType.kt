/*
 * Names the two ways a connection can end: a failed attempt or a closed connection.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

internal enum class DisconnectionType{
    CONNECTION_ATTEMPT_FAILED,
    CONNECTION_CLOSED
}
