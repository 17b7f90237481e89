package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The root of a scan configuration's opening triggers: it hands them the scanner when the scan
 * starts and answers for all of them.
 */
public class OpeningTriggerMediator {

    private final List<OpeningTrigger> triggers;
    private BleScanner scanner;

    public OpeningTriggerMediator(List<? extends OpeningTrigger> triggers) {
        this.triggers = Collections.unmodifiableList(new ArrayList<OpeningTrigger>(triggers));
    }

    /**
     * Hands the scanner to every trigger.
     */
    public void create(BleScanner scanner) {
        this.scanner = scanner;
        for (OpeningTrigger trigger : triggers) {
            trigger.attach(scanner);
        }
    }

    // The triggers in the tree open readers only when the application asks (ManualOpeningTrigger),
    // so the scan's start and stop and readers coming into or leaving range change nothing here.
    public void start() {
    }

    public void stop() {
    }

    public void readersInRange() {
    }

    public void noReadersInRange() {
    }

    /**
     * An opening of the reader with this address ended with this status.
     */
    public void sessionFinished(String readerAddress, OpeningStatus status, OpeningType openingType) {
    }

    public List<Reader> listReaders() {
        return scanner == null ? Collections.<Reader>emptyList() : scanner.listReaders();
    }

    public void openReader(Reader reader, OpeningType openingType) {
        if (scanner != null) {
            scanner.open(reader, openingType);
        }
    }
}
