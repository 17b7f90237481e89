package app.keystore;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.domain.KeyNumber;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The command handling of a card session: it runs the reader's commands through a
 * {@link CommandProcessor} with the command factories in this build, applies security to the responses,
 * and keeps the session's {@link AuthChecker}. {@link Reset} is the state before an application is
 * selected, {@link Refresh} the state after; this build's command set treats both alike.
 */
public abstract class EccKeyProvider {
    private static final List<CommandFactory<? extends AkeStep>> HANDLERS =
            Collections.singletonList(new KeysetCommand.Factory());

    private final CommandContext context;
    private final AuthChecker state = new AuthChecker();
    private final CommandProcessor processor = new CommandProcessor(false, HANDLERS, Collections.emptyList(), (byte) 0);

    private EccKeyProvider(boolean allowDisabled, CommandContext context) {
        this.context = context;
    }

    public AkeStep nextStep(ApduCommand2 command, boolean hasStore, boolean hasNoSession) {
        return processor.process(command, context, hasStore, hasNoSession);
    }

    /** The response to send: {@code secured} when the command came under secure messaging. */
    public ApduResult transmit(AkeResult result, boolean secured, int channel) {
        ApduReply reply = result.applySecurity(context, secured);
        return new ApduResult(reply.status(), reply.data());
    }

    public AuthChecker getState() {
        return state;
    }

    /** Hands out the card's challenge for a key slot. */
    public void storeKey(KeyNumber keyNumber, boolean global, byte[] challenge) {
        state.expect(keyNumber, challenge);
    }

    /** A cryptogram for this key slot answers a challenge handed out for it. */
    public boolean isAllowed(KeyNumber keyNumber) {
        return state.isPendingFor(keyNumber);
    }

    /**
     * Checks the reader's cryptogram (its MAC, and that it carries the challenge handed out) and, when it
     * holds, derives the session keys from both challenges and key parts.
     */
    public boolean verify(AuthChecker auth, AuthenticationKeyset key, AuthenticationKeyset slotKey, KeyFlagsAdapter permission,
                          byte[] applicationId, byte[] mac, byte[] receivedMac, byte[] readerChallenge, byte[] readerKeyPart,
                          byte[] cardChallenge, byte[] cardKeyPart) {
        byte[] challenge = auth.takeChallenge();
        boolean authentic = MessageDigest.isEqual(mac, receivedMac) && Arrays.equals(challenge, cardChallenge);
        if (authentic) {
            SessionEstablishmentResult session = KeyDerivation.establishSession(context.getSettings(), key,
                    EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256,
                    new EccKeyParts(readerChallenge, readerKeyPart, cardKeyPart, cardChallenge), true);
            auth.establish(session.keys());
        }
        return authentic;
    }

    public static final class Reset extends EccKeyProvider {
        public Reset(boolean allowDisabled, CommandContext context) {
            super(allowDisabled, context);
        }
    }

    public static final class Refresh extends EccKeyProvider {
        public Refresh(boolean allowDisabled, CommandContext context) {
            super(allowDisabled, context);
        }
    }
}
