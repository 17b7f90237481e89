/*
 * Abstract base for a Bluetooth LE advertising controller that holds a task queue, an Android
 * context, a transport and a beacon config, and wraps the subclass's onStart and onStop as two
 * stored Runnables. start() first runs registerTasks, which discards the start task and enqueues
 * the stop task, and then calls scheduleStart. scheduleStart hands the start task to the queue's
 * pollTask with a delay of 0 only when BLE is enabled. Subclasses supply start, stop, the
 * advertising switch and advertisement handling.
 */
package app.keystore;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AdvertisingController {

    private final TaskQueue store;
    private final Context context;
    private final Transport transport;
    private final BeaconConfig config;

    private static final Logger LOG = LoggerFactory.getLogger(AdvertisingController.class);
    abstract public boolean handleAdvertisement(String name, byte[] bytes);


    public void start() {
        registerTasks();
        scheduleStart();
        
    }

    public void register() {
        registerTasks();
        
    }

    public void scheduleStart() {
        // When BleSupportHelper reports BLE as off, nothing is queued, and only a later call to
        // scheduleStart or rescheduleStart tries again.
        if (!BleSupportHelper.isBleEnabled(context)) {
            
            return;
        }

        store.pollTask(startTask, 0L);
        
    }

    public abstract boolean onStart();

    public abstract boolean onStop();

    public abstract void setAdvertising(boolean on);

    public void rescheduleStart() {
        scheduleStart();
        
    }

    public BluetoothManager getBluetoothManager() {
        
        // The system service name is built at run time by StringDecoder, and the result is cast to
        // BluetoothManager.
        return (BluetoothManager) context.getSystemService(StringDecoder.decode("",(char)(RandomSource.nextInt()^0xb86ed7d5),(char)(RandomSource.nextInt()^0xb86ed7ad)));
    }

    public Transport getTransport() {
        
        return transport;
    }

    public TaskQueue getStore() {
        
        return store;
    }

    public Context getContext() {
        
        return context;
    }

    public BeaconConfig getConfig() {
        
        return config;
    }

    private final Runnable startTask;
    private final Runnable stopTask;

    public AdvertisingController(TaskQueue store, Context context, Transport transport, BeaconConfig config) {
        this.store = store;
        this.context = context;
        this.transport = transport;
        this.config = config;
        // The method references are created once, so registerTasks and scheduleStart always hand
        // the queue the same Runnable instances.
        this.startTask = this::onStart;
        this.stopTask = this::onStop;
        
    }

    public void registerTasks() {
        store.discardTask(startTask);
        store.enqueue(stopTask);
        
    }

}
