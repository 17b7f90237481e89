package com.assaabloy.mobilekeys.api.hce;

import app.keystore.ActionHost;

/**
 * The SDK's host card emulation service, as its callers name it: the component that
 * {@code ReaderConnectionManager.enableHce}/{@code disableHce} turn on and off, declared in the
 * manifest; {@link ActionHost} relays the reader's APDUs to the vault.
 */
public class HceService extends ActionHost {
}
