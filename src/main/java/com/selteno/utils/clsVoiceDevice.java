/*
 * Plain data holder pairing a device name with site and easy IDs.
 */
package com.selteno.utils;

public class clsVoiceDevice {
    String siteID;
    String easyID;
    String deviceName;
}
