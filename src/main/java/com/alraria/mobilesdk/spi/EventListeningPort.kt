/*
 * Declares subscribing to the listed event classes, with a callback typed to their common
 * supertype T.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.EventModel
import kotlin.reflect.KClass

interface EventListeningPort {
    fun <T: EventModel> listenToEvents(events: List<KClass<out T>>, onEvent: (T) -> Unit)
}
