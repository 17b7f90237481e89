/*
 * Device stand-in (not a real lock): the firmware transfer service a lock offers over GATT once its
 * transfer is enabled. It sits behind the GATT connection as the radio's peer: it sees the
 * client's writes, passes each write confirmation on to the client's callback and answers
 * commands with notifications. Files arrive in chunks, each checked by its CRC-16 (CCITT, start
 * 0xFFFF) before it counts; a file counts once its announced length has arrived.
 */
package standin.lock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirmwareTarget extends BluetoothGattCallback {
    public static final UUID SERVICE = UUID.fromString("00004657-A55A-2020-0117-535340000000");
    public static final UUID COMMAND = UUID.fromString("0000A5CD-A55A-2020-0117-535340000000");
    public static final UUID UPLOAD = UUID.fromString("0000A5DA-A55A-2020-0117-535340000000");
    public static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MTU = 244;

    private final BluetoothGattCallback client;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(COMMAND,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic upload = new BluetoothGattCharacteristic(UPLOAD,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    /** file hash (4 bytes, as hex) -> the file as received so far */
    private final Map<String, ByteArrayOutputStream> files = new HashMap<>();
    private final Map<String, Integer> lengths = new HashMap<>();
    private String file;
    private ByteArrayOutputStream chunk = new ByteArrayOutputStream();

    /** @param client the callback the client's GATT connection reports to */
    public FirmwareTarget(BluetoothGattCallback client) {
        this.client = client;
        command.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(upload);
    }

    /** The service, as the connection discovers it. */
    public BluetoothGattService service() {
        return service;
    }

    /** The file stored under this hash once complete (the key table 00000000, the image 11111111), else null. */
    public synchronized byte[] file(byte[] hash) {
        ByteArrayOutputStream received = files.get(hex(hash));
        Integer length = lengths.get(hex(hash));
        return received != null && length != null && received.size() == length ? received.toByteArray() : null;
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        client.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue().clone();
        client.onCharacteristicWrite(gatt, characteristic, status);
        if (characteristic.getUuid().equals(UPLOAD)) {
            synchronized (this) {
                chunk.write(value, 0, value.length);
            }
        } else if (characteristic.getUuid().equals(COMMAND) && value.length > 0) {
            byte[] reply = answer(value[0] & 0xFF, Arrays.copyOfRange(value, 1, value.length));
            BluetoothGattCharacteristic notification = new BluetoothGattCharacteristic(COMMAND,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notification.setValue(reply);
            client.onCharacteristicChanged(gatt, notification);
        }
    }

    private synchronized byte[] answer(int code, byte[] data) {
        switch (code) {
            case 0x10: // MTU, little-endian in bytes 4 and 5
                return new byte[] {0x10, 1, 0, 0, (byte) MTU, (byte) (MTU >> 8)};
            case 0x90: // erase the file of this hash: done
                files.remove(hex(Arrays.copyOf(data, 4)));
                return new byte[] {(byte) 0x90, 20};
            case 0x40: // start a file: hash, type, little-endian length
                file = hex(Arrays.copyOf(data, 4));
                files.put(file, new ByteArrayOutputStream());
                lengths.put(file, littleEndian(data, 5, 4));
                return new byte[] {0x40, 1};
            case 0x50: // start a chunk
                chunk = new ByteArrayOutputStream();
                return new byte[] {0x50, (byte) (file != null ? 1 : 0)};
            case 0x60: { // the chunk's CRC: kept when it matches
                boolean match = file != null && crc(chunk.toByteArray()) == littleEndian(data, 0, 2);
                if (match) files.get(file).write(chunk.toByteArray(), 0, chunk.size());
                chunk = new ByteArrayOutputStream();
                return new byte[] {0x60, (byte) (match ? 1 : 0)};
            }
            case 0x70: { // end of the file: complete when its length has arrived
                boolean complete = file != null && files.get(file).size() == lengths.get(file);
                file = null;
                return new byte[] {0x70, (byte) (complete ? 1 : 0)};
            }
            case 0x80: { // the CRC of the stored file of this hash
                byte[] stored = file(Arrays.copyOf(data, 4));
                int crc = stored == null ? 0 : crc(stored);
                return new byte[] {(byte) 0x80, (byte) (stored != null ? 1 : 0), 0, (byte) crc, (byte) (crc >> 8)};
            }
            default:
                return new byte[] {(byte) code, 0};
        }
    }

    private static int littleEndian(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) value = (value << 8) | (offset + i < data.length ? data[offset + i] & 0xFF : 0);
        return value;
    }

    private static int crc(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc = ((crc >>> 8) | (crc << 8)) & 0xFFFF;
            crc ^= b & 0xFF;
            crc ^= (crc & 0xFF) >> 4;
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xFF) << 5) & 0xFFFF;
        }
        return crc;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }
}
