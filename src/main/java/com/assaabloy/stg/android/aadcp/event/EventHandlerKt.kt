/*
 * Builds an EventHandler that forwards each event to the given lambda.
 */
@file:JvmName("EventHandlerKt")

package com.assaabloy.stg.android.aadcp.event

fun eventHandler(handleEvent: (Any) -> Unit): EventHandler = object : EventHandler {
    override fun handleEvent(event: Any) = handleEvent.invoke(event)
}
