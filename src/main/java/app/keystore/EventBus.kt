package app.keystore

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.assaabloy.mobilekeys.api.EventReceiver
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's in-process event bus: events posted for an application context reach, on the main
 * thread, every receiver registered for the event's class (or a superclass of it).
 */
class EventBus private constructor() : ChannelConfig {
    private val receivers = CopyOnWriteArrayList<Pair<EventReceiver, Class<*>>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun register(receiver: EventReceiver, eventType: Class<*>) {
        unregister(receiver, eventType)
        receivers.add(receiver to eventType)
    }

    fun unregister(receiver: EventReceiver, eventType: Class<*>) {
        receivers.removeAll { it.first === receiver && it.second == eventType }
    }

    override fun save(event: Any) = post(event)

    fun post(event: Any) {
        mainHandler.post {
            receivers.filter { it.second.isInstance(event) }.forEach { it.first.onEvent(event) }
        }
    }

    companion object {
        private val buses = HashMap<Context, EventBus>()

        @JvmStatic
        fun getInstance(context: Context): EventBus =
            synchronized(buses) { buses.getOrPut(context.applicationContext ?: context) { EventBus() } }

        @JvmStatic
        fun from(context: Context): EventBus = getInstance(context)
    }
}
