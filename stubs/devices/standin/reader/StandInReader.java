/*
 * Device stand-in (not a real reader): a BLE reader (lock) as the mobile-keys SDK's scanner sees
 * it. It advertises its GATT service (the UUID the SDK derives from the reader's lock service
 * code), its local name and its manufacturer-specific data (company id, the RSSI limit it sets for
 * application-specific openings, its scan response data). The radio, Robolectric's Bluetooth
 * shadows in tests, carries its advertisement to the scan as a ScanResult.
 */
package standin.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class StandInReader {

    private static final int COMPANY_ID = 0xffff;

    private final String address;
    private final String name;
    private final UUID serviceUuid;
    private final int rssiLimit;
    private final byte[] scanResponseData;

    public StandInReader(String address, String name, UUID serviceUuid, int rssiLimit, byte[] scanResponseData) {
        this.address = address;
        this.name = name;
        this.serviceUuid = serviceUuid;
        this.rssiLimit = rssiLimit;
        this.scanResponseData = scanResponseData;
    }

    public String address() {
        return address;
    }

    /** The advertisement's AD structures: flags, 128-bit service UUID, local name, manufacturer data. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        structure(out, 0x01, new byte[] {0x06});
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(serviceUuid.getLeastSignificantBits()).putLong(serviceUuid.getMostSignificantBits());
        structure(out, 0x07, uuid.array());
        structure(out, 0x09, name.getBytes(StandardCharsets.UTF_8));
        ByteBuffer vendor = ByteBuffer.allocate(3 + scanResponseData.length).order(ByteOrder.LITTLE_ENDIAN);
        vendor.putShort((short) COMPANY_ID).put((byte) rssiLimit).put(scanResponseData);
        structure(out, 0xff, vendor.array());
        return out.toByteArray();
    }

    /** The advertisement as the radio reports it, received at this signal strength now. */
    public ScanResult scanResult(BluetoothAdapter adapter, int rssi) {
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(advertisement()), rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    private static void structure(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }
}
