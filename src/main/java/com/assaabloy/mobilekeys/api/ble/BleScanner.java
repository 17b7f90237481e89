package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

/**
 * The scanner that opening triggers work through: the readers in range, and opening one.
 */
public interface BleScanner {

    List<Reader> listReaders();

    void open(Reader reader, OpeningType type);
}
