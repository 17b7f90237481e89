/*
 * Bridges an EventBus registration for one event type to a typed listener: registerReceiver stores
 * the listener and subscribes, onEvent hands each event with that listener to the callback, and
 * unregisterReceiver clears and unsubscribes.
 */
package app.keystore

import android.content.Context

import com.assaabloy.mobilekeys.api.EventReceiver

internal open class EventReceiverAdapter<ListenerType>(
    context: Context,
    private val eventType: Class<*>,
    private val callback: EventReceivedCallback<ListenerType>
) : EventReceiver {
    private var listener: ListenerType? = null
    private val registry: EventBus

    internal interface EventReceivedCallback<T> {
        fun eventReceived(listener: T, event: Any)
    }

    init {
        registry = EventBus.getInstance(context.applicationContext)
    }

    override fun onEvent(event: Any) {
        // Events arriving while no listener is stored are dropped.
        listener?.let {
            callback.eventReceived(it, event)
        }
    }

    open fun registerReceiver(listener: ListenerType) {
        this.listener = listener
        registry.register(this, eventType)
    }

    open fun unregisterReceiver() {
        this.listener = null
        registry.unregister(this, eventType)
    }
}
