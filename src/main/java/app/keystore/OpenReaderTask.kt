/*
 * Runnable that captures a reader and opening type at construction and, when run, hands an
 * openReader trigger action for them to the scanner's onOpeningTrigger.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

class OpenReaderTask(private val bleReaderScanner: BleReaderScanner, private val reader: Reader, private val
type: OpeningType) : Runnable {

    override fun run() {
        bleReaderScanner.onOpeningTrigger(
            OpeningTriggerAction.openReader(
                reader,
                type
            )
        )
    }
}
