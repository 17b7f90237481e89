/*
 * Bundles a request kind, an opening trigger action and a reader into one value with generated
 * equality.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader

internal data class OpeningRequest(
    val settings: RequestKind,
    val action: OpeningTriggerAction,
    val reader: Reader,
)
