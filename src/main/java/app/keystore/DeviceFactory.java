/*
 * Builds BaseGattConnector instances: createDevice hands every argument, in the same order, to a
 * new GattConnector, so each call returns a fresh connector.
 */
package app.keystore;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

public class DeviceFactory {
    public BaseGattConnector createDevice(Context context, TaskQueue taskQueue, Map<UUID, UUID> sdkCharacteristicUuids,
                                   GattEventListener gattOptions, ConnectionPolicy2 serviceRegistry, ConnectionPolicy2.Priority gattCallbacks) {
        return new GattConnector(context, taskQueue, sdkCharacteristicUuids, gattOptions, serviceRegistry, gattCallbacks);
    }
}
