package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader

internal data class OpeningRequest(
    val settings: Settings,
    val action: OpeningTriggerAction,
    val reader: Reader,
)
