package com.selteno.utils;

/**
 Every host the app names is a setting that keeps the named host as its default. A run or test
 points one host elsewhere with the system property "selteno.host.<named host>", or every host at
 once with "selteno.host" (for example "localhost:8443", the replacement server).
 */
public class HostSettings {

    public static String host(String namedHost) {
        return System.getProperty("selteno.host." + namedHost, System.getProperty("selteno.host", namedHost));
    }
}
