/*
 * Turns failed Bluetooth GATT operation results into ConnectionException. The characteristic read
 * and write, descriptor read and write, MTU change and service discovery callbacks each pass their
 * status and an operation label to checkStatus, which throws when the status is not GATT_SUCCESS.
 * The connection-state, RSSI and reliable-write callbacks never check their status, so they never
 * throw. Labels and message fragments come from StringDecoder, fed with chars built from nextInt()
 * of SplitMix64, XorShift128Plus, Xoroshiro128Plus and SeedGenerator.
 */
package app.keystore;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GATT callback handler
 */
public class GattCallbackHandler extends BluetoothGattCallback {
    private static final Logger LOG = LoggerFactory.getLogger(GattCallbackHandler.class);

    /**
     * Check the status and throw if it's not success.
     * @param status status to check
     * @param operation name of the operation
     */
    private void checkStatus(int status, String operation) {
        // GATT_SUCCESS is 0, so any non-zero status fails; for example, a status of 5 skips
        // straight to the throw below, while 0 returns with nothing thrown.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if (LOG.isErrorEnabled()) {
                Integer.valueOf(status);
                GattErrors.gattStatusToMessage(status);
            }
            // The message joins, in order, a decoded fragment, the operation label, a fragment,
            // the numeric status, a fragment, the GattErrors description of that status and a
            // closing fragment. Each decoder argument is a nextInt() result XORed with a constant
            // and cast to char, which keeps only its low 16 bits.
            throw new ConnectionException(
                    StringDecoder.decodePair("", (char) (SplitMix64.nextInt() ^ 0x58d05051), (char) (XorShift128Plus.nextInt() ^ 0xe5c60bb)) + operation
                            + StringDecoder.decodePair("", (char) (SplitMix64.nextInt() ^ 0x58d05016), (char) (XorShift128Plus.nextInt() ^ 0xe5c60b9))
                            + status + StringDecoder.decodePair("", (char) (SeedGenerator.nextInt() ^ 0xb86ed790), (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aab)) + GattErrors.gattStatusToMessage(status)
                            + StringDecoder.decodePair("", (char) (SplitMix64.nextInt() ^ 0x58d050aa), (char) (SplitMix64.nextInt() ^ 0x58d0506c)),
                    false);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (LOG.isTraceEnabled()) {
            GattErrors.gattStatusToMessage(status);
        }
        // A failed read throws out of this callback to its caller, with the decoded label naming
        // the operation in the message.
        checkStatus(status, StringDecoder.decodePair("", (char) (XorShift128Plus.nextInt() ^ 0xe5c602e), (char) (SplitMix64.nextInt() ^ 0x58d0506d)));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (LOG.isTraceEnabled()) {
            HexUtils.toHex(characteristic.getValue());
            GattErrors.gattStatusToMessage(status);
        }

        checkStatus(status, StringDecoder.decodePair("", (char) (SplitMix64.nextInt() ^ 0x58d050b5), (char) (SeedGenerator.nextInt() ^ 0xb86ed7a5)));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (LOG.isTraceEnabled()) {
            GattErrors.connectionStateToString(newState);
            GattErrors.gattConnectionStatusToMessage(status);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (LOG.isTraceEnabled()) {
            GattErrors.gattStatusToMessage(status);
        }

        // decodeTriple takes three chars where decodePair takes two; its result is used as the
        // operation label just like the others.
        checkStatus(status, StringDecoder.decodeTriple("", (char) (SeedGenerator.nextInt() ^ 0xb86ed7ab), (char) (SeedGenerator.nextInt() ^ 0xb86ed765), (char) (XorShift128Plus.nextInt() ^ 0xe5c60be)));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (LOG.isTraceEnabled()) {
            GattErrors.gattStatusToMessage(status);
        }

        checkStatus(status, StringDecoder.decodePair("", (char) (XorShift128Plus.nextInt() ^ 0xe5c609a), (char) (XorShift128Plus.nextInt() ^ 0xe5c60bf)));
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (LOG.isTraceEnabled()) {
            Integer.valueOf(mtu);
            GattErrors.gattStatusToMessage(status);
        }
        // A failed MTU request throws just as a failed read or write does.
        checkStatus(status, StringDecoder.decodeTriple("", (char) (XorShift128Plus.nextInt() ^ 0xe5c600e), (char) (SeedGenerator.nextInt() ^ 0xb86ed7b8), (char) (SplitMix64.nextInt() ^ 0x58d0506c)));
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (LOG.isTraceEnabled()) {
            Integer.valueOf(rssi);
            GattErrors.gattStatusToMessage(status);
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        if (LOG.isTraceEnabled()) {
            GattErrors.gattStatusToMessage(status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (LOG.isTraceEnabled()) {
            GattErrors.gattStatusToMessage(status);
        }

        // Service discovery is checked like the read and write callbacks, so a non-zero status
        // throws here.
        checkStatus(status, StringDecoder.decodeTriple("", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a71), (char) (XorShift128Plus.nextInt() ^ 0xe5c6035), (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aaf)));
    }
}
