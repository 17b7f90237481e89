package app.keystore

import android.bluetooth.BluetoothGattService
import java.util.concurrent.Semaphore

/**
 * Callback that releases a permit of [semaphore] each time it is invoked.
 *
 * @property semaphore The [Semaphore] used to release permits.
 */
class ServiceReleaser(val semaphore: Semaphore) : (Int, BluetoothGattService) -> Unit {

    /**
     * Releases one permit from the semaphore.
     *
     * @param index An integer argument that is not used.
     * @param service The [BluetoothGattService] passed to the callback.
     */
    override fun invoke(index: Int, service: BluetoothGattService) {
        // Release one permit; the arguments are not used.
        semaphore.release()
    }

}
