package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Opens Seos access sessions over an APDU link: selects the applet when the link asks for it, then the ADF. */
public class SeosConnection {
    private final ApduConnection connection;

    public SeosConnection(ApduConnection connection) {
        this.connection = connection;
    }

    public Session establishSession(SessionParameters parameters) throws SessionException {
        AccessSession session = new AccessSession();
        session.select(parameters);
        return session;
    }

    /** Sends a command and collects the whole answer, following 61xx with GET RESPONSE. */
    ApduResult transmit(ApduCommand command) {
        ApduResult result = connection.process(command);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (result.isMoreDataStatus()) {
            data.write(result.data(), 0, result.data().length);
            result = connection.process(SeosApduFactory.getResponseCommand(result.status()));
        }
        if (data.size() == 0) {
            return result;
        }
        data.write(result.data(), 0, result.data().length);
        return new ApduResult(result.status(), data.toByteArray());
    }

    private final class AccessSession implements Session {
        private SelectionResult selection;
        private boolean open;

        void select(SessionParameters parameters) throws SessionException {
            ApduResult appletAnswer = null;
            if (connection.requiresSelectAid()) {
                appletAnswer = transmit(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()));
                if (!StatusWord.NO_ERROR.equals(appletAnswer.status())) {
                    throw new SessionException("Seos applet not selected", appletAnswer.status());
                }
            }
            ApduCommand selectAdf = parameters.selection().command(parameters.privacyKey());
            if (selectAdf == null) {
                selection = new SelectionResult(null, appletAnswer == null ? new byte[0] : appletAnswer.data());
            } else {
                ApduResult answer = transmit(selectAdf);
                if (!StatusWord.NO_ERROR.equals(answer.status())) {
                    throw new SessionException("ADF not selected", answer.status());
                }
                selection = new SelectionResult(selectedOid(answer.data()), answer.data());
            }
            open = true;
        }

        /** The answer to SELECT ADF starts with the OID of the ADF selected. */
        private Oid selectedOid(byte[] data) throws SessionException {
            try (SeosInputStream in = new SeosInputStream(data)) {
                SeosObject first = in.readObject();
                return first instanceof Oid ? (Oid) first : null;
            } catch (IOException e) {
                throw new SessionException("Malformed answer to SELECT ADF", e);
            }
        }

        @Override
        public <T> CommandResult<T> execute(Command<T> command) {
            if (!open) {
                throw new SeosException("Session is closed");
            }
            ApduResult result = transmit(command.createCommand(selection));
            return new CommandResult<>(result.status(), command.parseResponse(result.toBytes()));
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public SelectionResult selectionResult() {
            return selection;
        }

        @Override
        public void reSelect(SessionParameters sessionParameters) throws SessionException {
            open = false;
            select(sessionParameters);
        }
    }
}
