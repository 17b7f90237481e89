/*
 * Builds a ReaderRegistry by constructing a BleAdvertiser, passing the arguments through in the
 * same order. The factory holds no state.
 */
package app.keystore

import android.content.Context

class GattConnectorFactory  {


    companion object {
        /**
         * Lets Java callers use GattConnectorFactory.create without going through Companion.
         */
        @JvmStatic
        fun create(
            context: Context,
            taskQueue: TaskQueue,
            beaconConfig: BeaconConfig,
            connectionPolicy: ConnectionPolicy,
            advertiserListener: AdvertiserListener
        ): ReaderRegistry = BleAdvertiser(
            context,
            taskQueue,
            beaconConfig,
            connectionPolicy,
            advertiserListener
        )
    }


}
