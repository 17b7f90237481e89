package app.keystore;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

public class DeviceFactory {
    public GattClient createDevice(Context context, TaskQueue taskQueue, Map<UUID, UUID> sdkCharacteristicUuids,
                                   GattOptions gattOptions, ServiceRegistry serviceRegistry, ServiceRegistry.GattCallbacks gattCallbacks) {
        return new GattConnector(context, taskQueue, sdkCharacteristicUuids, gattOptions, serviceRegistry, gattCallbacks);
    }
}
