package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosConstants;

/** Selection of the Seos applet itself. */
public final class SelectionCommands {
    private SelectionCommands() {
    }

    /** SELECT by the Seos applet's AID; the answer reads as its data (the applet's control information). */
    public static Command<byte[]> selectSeosByAID() {
        return new Commands.BaseCommand<byte[]>() {
            @Override
            public ApduCommand createCommand(SelectionResult selection) {
                return SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid());
            }

            @Override
            byte[] read(byte[] data) {
                return data;
            }
        };
    }
}
