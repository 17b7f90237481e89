/*
 * Lets callers subscribe to lock events by their API class. The requested API classes are
 * translated to internal event model classes before subscribing on the event port. Each internal
 * event the port delivers is translated back to its API form before it reaches the callback. The
 * two private mappings must stay paired: Operation with LockOperation, Certificate with
 * LockCertificate, and FirmwareUpdateProgress with itself.
 */
package com.alraria.mobilesdk.core.usecases

import com.alraria.mobilesdk.api.LockEventListening
import com.alraria.mobilesdk.api.model.LockEvent
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.spi.EventListeningPort
import com.alraria.mobilesdk.spi.exception.UnknownLockEventException

import kotlin.reflect.KClass

class LockEventListeningUseCase(
    private val lockEventListening: EventListeningPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockEventListeningUseCase::class.java)
) : LockEventListening {

    /**
     * Runs inside the port's callback for every delivered event, so any other EventModel subtype
     * throws there, not at subscription time.
     */
    private fun mapToApiEvent(event: EventModel): LockEvent {
        return when (event) {
            is EventModel.LockCertificate -> event.toApiEvent()
            is EventModel.FirmwareUpdateProgress -> event.toApiEvent()
            is EventModel.LockOperation -> event.toApiEvent()
            else -> throw UnknownLockEventException("Could not map to lock event, unknown event")
        }
    }

    /**
     * Matches on exact class equality. An unsupported class throws during events.map, before
     * anything is registered with the port.
     */
    private fun mapToInternalModel(event: KClass<out LockEvent>): KClass<out EventModel> {
        return when (event) {
            LockEvent.Operation::class -> EventModel.LockOperation::class
            LockEvent.Certificate::class -> EventModel.LockCertificate::class
            LockEvent.FirmwareUpdateProgress::class -> EventModel.FirmwareUpdateProgress::class
            else -> throw UnknownLockEventException("Could not map to internal event, unknown lock event")
        }
    }

    /**
     * Registers a callback that will be triggered when a lock event of one of the given kinds occurs.
     *
     * @param events   A list of [LockEvent] classes to observe.
     * @param onEvent  A function called with each lock event.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : LockEvent> listenLockEvents(events: List<KClass<out T>>, onEvent: (T) -> Unit) {
        logger.logInfo("Listening lock events $events")
        lockEventListening.listenToEvents(events.map(::mapToInternalModel)) {
            // T is erased at runtime, so this cast only checks for LockEvent. It relies on the
            // port delivering only the kinds that were requested.
            onEvent(mapToApiEvent(it) as T)
        }
    }

}
