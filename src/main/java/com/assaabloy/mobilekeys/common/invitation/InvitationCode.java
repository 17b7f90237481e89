package com.assaabloy.mobilekeys.common.invitation;

import java.util.regex.Pattern;

/**
 * Invitation codes: four groups of four upper-case letters or digits joined by dashes
 * (ABCD-1234-EFGH-5678); the first character, read as a hexadecimal digit, is the code of the
 * environment (server) the invitation comes from.
 */
public final class InvitationCode {
    private static final Pattern FORMAT = Pattern.compile("^[0-9A-Z]{4}-[0-9A-Z]{4}-[0-9A-Z]{4}-[0-9A-Z]{4}$");

    private InvitationCode() {
    }

    public static boolean validateCodeFormat(String code) {
        return code != null && FORMAT.matcher(code).matches();
    }

    /**
     * @throws IllegalArgumentException when the code names no environment
     */
    public static int environmentFromCode(String code) {
        int environment = code == null || code.isEmpty() ? -1 : Character.digit(code.charAt(0), 16);
        if (environment < 0) {
            throw new IllegalArgumentException("No environment in invitation code " + code);
        }
        return environment;
    }
}
