package com.assaabloy.mobilekeys.api.hce;

import android.nfc.cardemulation.HostApduService;

/**
 * The SDK's host card emulation service, as its callers name it: the component that
 * {@code ReaderConnectionManager.enableHce}/{@code disableHce} turn on and off. Its body (the APDU
 * relay, {@code app.keystore.ActionHost}) is not in the build, so it is abstract here.
 */
public abstract class HceService extends HostApduService {
}
