/*
 * Declares sending one event model, with no return value.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.EventModel

interface EventSendingPort {
    fun sendEvent(event: EventModel)
}
