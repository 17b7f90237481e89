package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A command of the enrolment server (JSON): its type, the id the phone answers it under, and the
 * command APDUs (hex) the phone's vault is to run.
 */
public class SetupCommand {
    private SetupCommandType type;
    private String commandId;
    private List<String> apdus = new ArrayList<>();

    public SetupCommandType getType() {
        return type;
    }

    public String getCommandId() {
        return commandId;
    }

    public List<String> getApdus() {
        return apdus == null ? new ArrayList<>() : apdus;
    }
}
