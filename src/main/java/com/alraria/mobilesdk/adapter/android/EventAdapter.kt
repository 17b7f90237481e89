/*
 * Passes EventModel instances through one shared flow: sendEvent emits into it, and each
 * listenToEvents call starts its own collector in the adapter's scope that hands matching events
 * to a callback. With the default flow, which keeps no replay, a listener misses events sent
 * before it starts collecting.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.spi.EventListeningPort
import com.alraria.mobilesdk.spi.EventSendingPort
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter

class EventAdapter internal constructor(
    private val eventFlow: MutableSharedFlow<EventModel> = MutableSharedFlow(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    private val logger: IMobileSdkLogger = MobileSdkLogger(EventAdapter::class.java)
) : EventListeningPort, EventSendingPort {
    /**
     * Matching is on exact class, so subclasses of a requested type are dropped; the cast to T
     * relies on this filter.
     */
    override fun <T : EventModel> listenToEvents(events: List<KClass<out T>>, onEvent: (T) -> Unit) {
        coroutineScope.launch {
            eventFlow
                .asSharedFlow()
                // Only pass on events whose exact class was requested
                .filter { events.contains(it::class) }
                .collectLatest {
                    logger.logDebug("Listened event $it")
                    onEvent(it as T)
                }
        }
    }

    override fun sendEvent(event: EventModel) {
        logger.logDebug("Sending event $event")
        // UNDISPATCHED runs the emit on the calling thread up to its first suspension before
        // sendEvent returns, instead of waiting for an IO thread.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            eventFlow.emit(event)
        }
    }
}
