/*
 * Client exception whose message appends the cause's message after a colon.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.platform.client.infrastructure.ClientException

class NetworkRequestFailedException(message: String, cause: Throwable? = null) : ClientException("$message: ${cause?.message}")
