package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

/**
 * A reader connection's event as posted on the [EventBus]: opened, closed with a result, or
 * failed with a status.
 */
class ConnectionEvent private constructor(
    val type: Type,
    val reader: Reader?,
    val openingType: OpeningType?,
    val openingResult: OpeningResult?,
    val openingStatus: OpeningStatus?
) {
    enum class Type { OPENED, CLOSED, FAILED }

    companion object {
        @JvmStatic
        fun opened(reader: Reader?, openingType: OpeningType?) =
            ConnectionEvent(Type.OPENED, reader, openingType, null, null)

        @JvmStatic
        fun closed(reader: Reader?, result: OpeningResult?) =
            ConnectionEvent(Type.CLOSED, reader, result?.openingType, result, result?.openingStatus)

        @JvmStatic
        fun failed(reader: Reader?, openingType: OpeningType?, status: OpeningStatus?) =
            ConnectionEvent(Type.FAILED, reader, openingType, null, status)
    }
}
