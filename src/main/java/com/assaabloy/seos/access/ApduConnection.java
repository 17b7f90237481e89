package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/** A link to a Seos applet that answers command APDUs. */
public interface ApduConnection {
    /** Sends a command as part of the session (the link may track state from it). */
    ApduResult process(ApduCommand command);

    /** Sends a command outside the session's state tracking. */
    ApduResult send(ApduCommand command);

    /** Whether the Seos applet must be selected by AID before an ADF. */
    boolean requiresSelectAid();
}
