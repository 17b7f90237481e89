package com.assaabloy.mobilekeys.api.ble;

/**
 * A Bluetooth device known by name and address.
 */
public abstract class Device {

    private final String name;
    private final String address;

    protected Device(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String name() {
        return name;
    }

    public String address() {
        return address;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + address + "]";
    }
}
