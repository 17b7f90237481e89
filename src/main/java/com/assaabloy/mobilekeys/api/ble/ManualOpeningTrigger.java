package com.assaabloy.mobilekeys.api.ble;

import java.util.Collections;
import java.util.List;

/**
 * Opens readers only when the application asks: it lists the readers in range and opens the one
 * it is given.
 */
public class ManualOpeningTrigger extends OpeningTrigger {

    public List<Reader> listReaders() {
        BleScanner scanner = scanner();
        return scanner == null ? Collections.<Reader>emptyList() : scanner.listReaders();
    }

    public void openReader(Reader reader, OpeningType openingType) {
        BleScanner scanner = scanner();
        if (scanner != null) {
            scanner.open(reader, openingType);
        }
    }
}
