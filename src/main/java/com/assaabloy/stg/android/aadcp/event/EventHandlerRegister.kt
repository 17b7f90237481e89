/*
 * Module-internal contract for storing, removing, looking up and counting EventHandler instances.
 */
package com.assaabloy.stg.android.aadcp.event

internal interface EventHandlerRegister {
    fun register(eventHandler: EventHandler)
    fun unregister(eventHandler: EventHandler)
    fun getRegisteredEventHandler(eventHandler: EventHandler): EventHandler?
    fun size(): Int
}
