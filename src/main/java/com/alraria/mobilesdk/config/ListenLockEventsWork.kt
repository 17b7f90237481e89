package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockEventListening

internal suspend fun listenLockEventsWork(
    events: List<LockEvent>,
    onEvent: (LockEvent) -> Unit,
    instanceDelegate: Lazy<LockEventListening>
) {
    // The first access resolves the instance, and later calls reuse it.
    val lockEventListening = instanceDelegate.value
    lockEventListening.listenLockEvents(events, onEvent)
}
