package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.StatusWord;

/** The status word a command got and the data read from its answer. */
public final class CommandResult<T> {
    private final StatusWord status;
    private final T responseData;

    public CommandResult(StatusWord status, T responseData) {
        this.status = status;
        this.responseData = responseData;
    }

    public StatusWord status() {
        return status;
    }

    public boolean isSuccess() {
        return StatusWord.NO_ERROR.equals(status);
    }

    public boolean hasResponseData() {
        return responseData != null;
    }

    public T responseData() {
        return responseData;
    }

    @Override
    public String toString() {
        return status + (hasResponseData() ? " " + responseData : "");
    }
}
