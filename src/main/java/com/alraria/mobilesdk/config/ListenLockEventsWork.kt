/*
 * Subscribes to lock events of the given classes by resolving the LockEventListening delegate and
 * passing the class list and handler through.
 */
package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockEventListening
import com.alraria.mobilesdk.api.model.LockEvent
import kotlin.reflect.KClass

internal suspend fun <T : LockEvent> listenLockEventsWork(
    events: List<KClass<out T>>,
    onEvent: (T) -> Unit,
    instanceDelegate: Lazy<LockEventListening>
) {
    val lockEventListening = instanceDelegate.value
    lockEventListening.listenLockEvents(events, onEvent)
}
