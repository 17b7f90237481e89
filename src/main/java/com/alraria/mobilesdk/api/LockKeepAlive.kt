/*
 * Declares a keep-alive call on a ConnectedLock whose callback gets only a Boolean outcome.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.ConnectedLock

interface LockKeepAlive {
    fun keepAlive(connectedLock: ConnectedLock, callback: Consumer<Boolean>)
}
