package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.ManualOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import standin.reader.StandInReader;

/**
 * The BLE scan with Robolectric's Bluetooth shadows as the radio: BleScanner2 scans for the
 * configured lock service codes, hands results to the reader cache on the BLE task queue, and the
 * cache lists, updates and drops the stand-in reader. The merged BleReaderScanner that joins the
 * cache to the scan (its onScanEvent) is not in the build yet; the test hands scan events to the
 * cache as that method does.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderScanTest {

    @Test
    public void scanListsTheStandInReaderThenDropsItWhenNoLongerSeen() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ScanConfiguration config = new ScanConfiguration.Builder(
                Collections.singletonList(new ManualOpeningTrigger()), 16777215, 1024).build();
        TaskQueue queue = LooperThread.start("ble");
        List<String> events = new CopyOnWriteArrayList<>();
        FilteredReaderProvider readers = new FilteredReaderProvider(config, queue, new ConnectionStateListener() {
            @Override public void onError(ReaderDevice reader) { events.add("appeared " + reader.address()); }
            @Override public void onReaderUpdated(ReaderDevice reader) { events.add("updated " + reader.address()); }
            @Override public void onReaderDisappeared(ReaderDevice reader) { events.add("gone " + reader.address()); }
        }, new ConnectionEventSource() { }, config.getReaderScanningParams().getSignalFilterCreator());
        BleScanner2 scanner = new BleScanner2(context, queue, readers::addOrUpdate, config);

        // The radio reports what is in the air to each scan that starts.
        ShadowBluetoothLeScanner radio = shadowOf(adapter.getBluetoothLeScanner());
        StandInReader lock = new StandInReader("AA:BB:CC:DD:EE:01", "Door 1",
                config.lockServiceCodeUuids().get(1024).getServiceUuid(), -99, new byte[] {1, 0x12, 0x34, 0x56, 0x78});
        StandInReader stranger = new StandInReader("AA:BB:CC:DD:EE:02", "Other",
                UUID.randomUUID(), -70, new byte[] {1, 2, 3, 4, 5});
        radio.addScanResult(stranger.scanResult(adapter, -40));
        radio.addScanResult(lock.scanResult(adapter, -60));
        scanner.start();
        scanner.pause();  // the scan restarts in low-power mode and sees the reader again
        for (int i = 0; i < 200 && events.size() < 2; i++) {
            Thread.sleep(10);
        }

        assertEquals(List.of("appeared AA:BB:CC:DD:EE:01", "updated AA:BB:CC:DD:EE:01"), events);
        ScannedReader reader = readers.getDevices().get(0);
        assertEquals(1, readers.getDevices().size());
        assertEquals("Door 1", reader.name());
        assertEquals(-99, reader.getRssiConfiguration().applicationSpecific());
        assertArrayEquals(new byte[] {1, 0x12, 0x34, 0x56, 0x78}, reader.getOptionalScanResponseData());

        readers.evictStale(SystemClock.elapsedRealtimeNanos() / 1000000 + config.scanTimeout() + 1);
        assertEquals("gone AA:BB:CC:DD:EE:01", events.get(2));
        assertTrue(readers.getDevices().isEmpty());
        queue.quit();
    }

    @Test
    public void aReadThatTimesOutStillGetsTheNextPacket() {
        BlockingByteChannel channel = new BlockingByteChannel(bytes -> Unit.INSTANCE, () -> Unit.INSTANCE);
        assertNull(channel.read(1));
        channel.enqueue(new byte[] {1, 2});
        assertArrayEquals(new byte[] {1, 2}, channel.read(100));
    }
}
