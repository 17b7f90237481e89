package com.assaabloy.mobilekeys.api.tsm;

import com.selteno.utils.HostSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A mobile-keys enrolment (TSM) server environment: its code (carried by invitation codes), names,
 * base URL and the public key its certificate is pinned to. The host of the URL is a setting
 * ({@link HostSettings}), and so is the pin ("mobilekeys.pin.&lt;host&gt;", or "mobilekeys.pin" for
 * every host), so that runs and tests reach the replacement server. The real hosts and pins are not
 * known: PROD and INTEGRATION name placeholder hosts.
 */
public class Environment {
    /** Pin of no real key: a connection pinned to it fails until a setting gives the server's pin. */
    private static final String NO_PIN = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
    private static final int NO_CODE = -1;

    public static final Environment PROD = new Environment("PROD", "Production", 0, "https://tsm.prod.invalid");
    public static final Environment INTEGRATION =
            new Environment("INTEGRATION", "Integration", 5, "https://tsm.integration.invalid");
    public static final Environment NONE = new Environment("NONE", "None", NO_CODE, "");
    public static final List<Environment> ALL_ENVIRONMENTS =
            Collections.unmodifiableList(Arrays.asList(PROD, INTEGRATION));

    private final String name;
    private final String displayName;
    private final int code;
    private final String url;

    protected Environment(String name, String displayName, int code, String url) {
        this.name = name;
        this.displayName = displayName;
        this.code = code;
        this.url = url;
    }

    protected Environment(String name, String displayName, String url) {
        this(name, displayName, NO_CODE, url);
    }

    public String name() {
        return name;
    }

    public String displayName() {
        return displayName;
    }

    public int code() {
        return code;
    }

    /**
     * The base URL, its host as the settings give it.
     */
    public String url() {
        int start = url.indexOf("://");
        String rest = start < 0 ? url : url.substring(start + 3);
        int slash = rest.indexOf('/');
        String namedHost = slash < 0 ? rest : rest.substring(0, slash);
        return "https://" + HostSettings.host(namedHost) + (slash < 0 ? "" : rest.substring(slash));
    }

    /**
     * The host name of {@link #url()}, without a port.
     */
    public String host() {
        String authority = url().substring("https://".length()).split("/", 2)[0];
        int colon = authority.lastIndexOf(':');
        return colon < 0 ? authority : authority.substring(0, colon);
    }

    /**
     * The pin of the host's certificate key, "sha256/" and the key's hash in base 64.
     */
    public String publicKey() {
        return System.getProperty("mobilekeys.pin." + host(), System.getProperty("mobilekeys.pin", NO_PIN));
    }

    @Override
    public String toString() {
        return name;
    }
}
