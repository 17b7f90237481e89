/*
 * Thread-safe registry that stores each EventHandler as both its own key and value, so a lookup
 * returns the stored instance equal to the one passed in.
 */
package com.assaabloy.stg.android.aadcp.event

import java.util.concurrent.ConcurrentHashMap

internal class DefaultEventHandlerRegister : EventHandlerRegister {
    private val registeredEventHandlers = ConcurrentHashMap<EventHandler, EventHandler>()

    override fun register(eventHandler: EventHandler) {
        // Registering an equal handler again replaces the stored value, while the map keeps the
        // original key.
        registeredEventHandlers[eventHandler] = eventHandler
    }

    override fun unregister(eventHandler: EventHandler) {
        registeredEventHandlers.remove(eventHandler)
    }

    override fun getRegisteredEventHandler(eventHandler: EventHandler): EventHandler? {
        return registeredEventHandlers[eventHandler]
    }

    override fun size() = registeredEventHandlers.size
}
