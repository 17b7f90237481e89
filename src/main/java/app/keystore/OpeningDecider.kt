/*
 * Chooses whether an opening runs over BLE or is handed to the network. A BLE_ONLY trigger stays
 * on BLE. Otherwise, a network-capable reader with the network available runs the open action when
 * the trigger's condition allows it. When the network path is not taken, NETWORK_ONLY is refused
 * through the optional do-not-open action and other modes fall back to BLE.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.internal.DoNotOpenNetworkAction
import com.assaabloy.mobilekeys.api.ble.internal.DoOpenNetworkAction

object OpeningDecider {
    /**
     * Returns true when the opening should go on over BLE, false when it was handed
     * to the network action or refused for a network-only trigger.
     */
    @JvmStatic
    fun decideOpening(
        context: Context?,
        trigger: OpeningTrigger,
        type: OpeningType,
        reader: Reader,
        doOpenAction: DoOpenNetworkAction,
        doNotOpenAction: DoNotOpenNetworkAction?
    ): Boolean = if (trigger.getConnectionMode() == OpeningTrigger.ConnectionMode.BLE_ONLY) {
        true
    } else {
        // With no context the availability check is skipped and the network counts as available.
        val quickCheck = (context?.let { NetworkTriggerHelper.isNetworkAvailable(it) } ?: true)
        if (reader.isNetworkSupported && quickCheck) {
            if (trigger.getNetworkCondition() == null
                || trigger.getNetworkCondition().shoudlUseNetwork(reader)
            ) {
                // The BLE-fallback flag is true only when the trigger allows fallback and the mode
                // isn't NETWORK_ONLY.
                doOpenAction.run(
                    reader, type, trigger.failedNetworkShouldFallbackToBle()
                            && trigger.getConnectionMode() != OpeningTrigger.ConnectionMode.NETWORK_ONLY
                )
                false
            } else {
                if (trigger.getConnectionMode() == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
                    doNotOpenAction?.run()
                    false
                } else true
            }
        } else {
            if (trigger.getConnectionMode() == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
                doNotOpenAction?.run()
                false
            } else true
        }
    }
}
