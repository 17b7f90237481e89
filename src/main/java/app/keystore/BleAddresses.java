/*
 * Returns the BLE device's address, or a decoded constant string when the device is null or
 * reports a null address.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.Device;

public final class BleAddresses {

    public static final String addressOf(Device device) {
        if (device != null) {
            String address = device.address();
            if (address != null) {
                return address;
            }
        }
        return StringDecoder.decodeFirst("",
                (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a16),
                (char) (SplitMix64.nextInt() ^ 0x58d0506a));
    }

}
