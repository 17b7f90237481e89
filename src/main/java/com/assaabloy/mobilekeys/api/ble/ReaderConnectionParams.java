package com.assaabloy.mobilekeys.api.ble;

import app.keystore.ConnectionPolicy2;

/**
 * The reader connection settings of a scan configuration. The application may change them before
 * the configuration is handed to the SDK.
 */
public class ReaderConnectionParams implements ConnectionPolicy2 {

    private boolean negotiateMtu = true;
    private int connectionPriority;
    private int connectionTimeout = 2000;
    private int disconnectionTimeout = 5000;
    private int apduTimeout = 500;
    private int apduFragmentTimeout = 100;
    private byte[] eotPayload = new byte[0];

    public ReaderConnectionParams setNegotiateMtu(boolean negotiateMtu) {
        this.negotiateMtu = negotiateMtu;
        return this;
    }

    public ReaderConnectionParams setApduFragmentTimeout(int apduFragmentTimeout) {
        this.apduFragmentTimeout = apduFragmentTimeout;
        return this;
    }

    @Override
    public boolean autoConnect() {
        return false;
    }

    @Override
    public int transportFlags() {
        return 0;
    }

    @Override
    public int physicalFlags() {
        return 0;
    }

    @Override
    public boolean shouldNegotiateMtu() {
        return negotiateMtu;
    }

    @Override
    public int getConnectionPriority() {
        return connectionPriority;
    }

    @Override
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public int getDisconnectionTimeout() {
        return disconnectionTimeout;
    }

    @Override
    public int getApduTimeout() {
        return apduTimeout;
    }

    @Override
    public int getApduFragmentTimeout() {
        return apduFragmentTimeout;
    }

    @Override
    public byte[] getEotPayload() {
        return eotPayload;
    }
}
