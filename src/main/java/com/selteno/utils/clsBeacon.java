package com.selteno.utils;

import android.os.SystemClock;
import android.util.Log;

class clsBeacon {
    String easyID; //ID of easy object
    String siteID;
    int RSSI;
    int sampleRate;
    int triggerReset; //time in secs before alarm will trigger again
    String deviceID; //Device ID that we want to trigger
    String UUID;

    /**
     * Call after sampleRate is set, because the buffer length equals sampleRate.
     */
    void init() {
        arySamples = new int[sampleRate];
        bSampleReady = false;
        aryIndex = 0;
    }

    /**
     * Circular buffer: once full, each sample overwrites the oldest one, and bSampleReady stays
     * true after the first wrap.
     */
    void newSample(int value) {
        arySamples[aryIndex] = value;
        aryIndex++;
        if (aryIndex > sampleRate - 1) {
            aryIndex = 0;
            bSampleReady = true;
        }
    }

    boolean inRange() {
        int average = getAverage();
        return (average < RSSI); //average signal strength is below the RSSI threshold
    }

    private int getAverage() {
        int sum = 0;
        for (int i = 0; i < arySamples.length; i++) sum += arySamples[i];
        // Integer division truncates before rounding, so a sum of -212 over 3 samples gives -70.
        int average = Math.round(sum / sampleRate);
        Log.d("clsBeacon", "RSSI Average is : " + average);
        return average;
    }

    void setTriggerTime() {
        beaconTriggerStart = SystemClock.elapsedRealtime();
    }

    /**
     * Allows a trigger if setTriggerTime was never called, or once triggerReset seconds have
     * passed since.
     */
    Boolean canTrigger() {
        //if timer hasn't been changed yet then return true, otherwise evaluate time.
        return (beaconTriggerStart == 0) || ((SystemClock.elapsedRealtime() - beaconTriggerStart) > (triggerReset * 1000)); //seconds to milliseconds
    }

    private int[] arySamples;
    private long beaconTriggerStart;
    private int aryIndex;
    Boolean bSampleReady; //true once the sample buffer has been filled
}
