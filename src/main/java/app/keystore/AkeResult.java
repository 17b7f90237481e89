package app.keystore;

/**
 * The response of a processed command, before it is sent: {@code secured} tells whether the command came
 * under secure messaging, so that the response has to be protected with the session keys too.
 */
public interface AkeResult {
    ApduReply applySecurity(CommandContext session, boolean secured);
}
