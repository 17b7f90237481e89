package com.assaabloy.seos.access;

import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

/** An open Seos access session on a selected ADF. */
public interface Session {
    <T> CommandResult<T> execute(Command<T> command);

    void close();

    boolean isOpen();

    SelectionResult selectionResult();

    /** Selects again, with other parameters, on the same link. */
    void reSelect(SessionParameters sessionParameters) throws SessionException;
}
