package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a script of command APDUs, prepared elsewhere (for example by a server), against a Seos applet, and gives
 * back the answers. A command whose status is not a success ends the script: the commands after it rest on it.
 */
public class SeosOfflineScriptExecutor {
    private final ApduConnection connection;

    public SeosOfflineScriptExecutor(ApduConnection connection) {
        this.connection = connection;
    }

    public List<byte[]> execute(List<byte[]> script) {
        List<byte[]> answers = new ArrayList<>();
        for (byte[] apdu : script) {
            ApduResult result = connection.process(ApduCommand.parse(apdu));
            answers.add(result.toBytes());
            if (!result.isValidStatus()) {
                break;
            }
        }
        return answers;
    }
}
