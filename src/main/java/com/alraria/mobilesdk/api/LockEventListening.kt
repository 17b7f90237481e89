/*
 * Registers one handler, typed by the common supertype T of the listed LockEvent classes, that
 * receives the events passed to onEvent.
 */
package com.alraria.mobilesdk.api

import com.alraria.mobilesdk.api.model.LockEvent
import kotlin.reflect.KClass

interface LockEventListening {
    fun <T: LockEvent> listenLockEvents(events: List<KClass<out T>>, onEvent: (T) -> Unit)
}
