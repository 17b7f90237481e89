/*
 * Reassembles chained APDU commands and hands the completed command to a factory that builds the
 * next AKE step. Each call to process checks authentication and chain consistency, appends the
 * command's bytes to the shared accumulator and, while the command still carries data, returns a
 * ResponseProvider so that more parts are sent. A command without data ends the chain: the
 * collected bytes are finished, wrapped by the AuthChecker when secured, and the handler lists are
 * searched for the first factory that accepts the command. Rejections raised through fail also
 * clear the accumulator, so the next chain starts empty.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CommandProcessor {

    /**
     * Holds the state of one chain across calls to process, so a processor can follow only one
     * chain at a time.
     */
    private final ResponseAccumulator accumulator = new ResponseAccumulator();
    /**
     * Searched in order, and the first factory whose accepts returns true builds the step.
     */
    private final List<CommandFactory<? extends AkeStep>> handlers;
    private final List<CommandFactory<? extends AkeStep>> secureHandlers;
    /**
     * When true, secureHandlers are tried before handlers, and a match there skips every later
     * check.
     */
    private final boolean secureOnly;
    /**
     * Compared against P1 of a 0x87 command in isAllowedCommand.
     */
    private final byte expectedInstruction;

    public CommandProcessor(boolean secureMode, List<CommandFactory<? extends AkeStep>> handlers,
                     List<CommandFactory<? extends AkeStep>> secureHandlers, byte expectedInstruction) {
        this.secureOnly = secureMode;
        this.handlers = handlers;
        this.secureHandlers = secureHandlers;
        this.expectedInstruction = expectedInstruction;
    }

    // Collects the data of a command chain until its last command arrives
    private static class ResponseAccumulator {

        private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        /**
         * Its presence marks a chain in progress, and process compares its header fields with each
         * new command.
         */
        private SafeOptional<ApduCommand2> digest = SafeOptional.empty();

        /**
         * Replaces the buffer instead of clearing it.
         */
        void reset() {
            buffer = new ByteArrayOutputStream();
            digest = SafeOptional.empty();
        }

        void update(ApduCommand2 command) {
            buffer.write(command.getBytes(), 0, command.getBytes().length);
            // Overwritten on every part, so finish uses the secured flag of the last command in
            // the chain.
            digest = SafeOptional.of(command.toData(command.isSecured(), command.hasData()));
        }

        /**
         * Needs at least one update first, and the finally block clears the state even when wrap
         * throws.
         */
        byte[] finish(AuthChecker authChecker) {
            try {
                assert digest.isPresent();
                if (digest.get().isSecured()) {
                    return authChecker.wrap(digest.get(), buffer.toByteArray());
                } else {
                    return buffer.toByteArray();
                }
            } finally {
                reset();
            }
        }
    }

    /**
     * The compiler can't tell that this always throws, which is why process still ends with a
     * return.
     */
    private void fail(ApduException e) {
        accumulator.reset();
        throw e;
    }

    // Only these instructions may be sent as part of a command chain
    private boolean isAllowedCommand(ApduCommand2 command) {
        // 0x87 passes only when its P1 equals expectedInstruction, while 0xDB and 0x41 pass with
        // any P1.
        return (command.getIns() == (byte) 0xDB) || (command.getIns() == (byte) 0x41) || ((command.getIns() == (byte) 0x87) && (command.getP1() == this.expectedInstruction));
    }

    public AkeStep process(ApduCommand2 command, CommandContext session, boolean requireSecure, boolean isSecure) {
        final AuthChecker authChecker = session.keyProviderState();

        // A secured command needs completed authentication
        if (!authChecker.isDone() && command.isSecured()) {
            fail(
                ErrorFactory.securityNotSatisfied(StringDecoder.decodeTriple("",
                        (char) (KeySeed.seed() ^ 0xe5c60a8),
                        (char) (KeyMask.mask() ^ 0xb86ed701),
                        (char) (KeySalt.salt() ^ 0xfcf45aab))));
        }

        // Check integrity of command chain
        if (accumulator.digest.isPresent()) {
            ApduCommand2 digest = accumulator.digest.get();
            // Each part must repeat the CLA, INS, P1 and P2 of the previous part; a chain started
            // with INS 0xDB and continued with 0x41 is refused.
            if ((digest.getCla() != command.getCla()) ||
                    (digest.getIns() != command.getIns()) ||
                    (digest.getP1() != command.getP1()) ||
                    (digest.getP2() != command.getP2())) {
                fail(new ApduException(StringDecoder.decodePair("",
                        (char) (KeyMask.mask() ^ 0xb86ed79d),
                        (char) (KeySeed.seed() ^ 0xe5c60ba)), StatusWord.parse(new byte[] {})));
            }
        }

        // Only parts that carry data are checked here, so the closing command of a chain skips
        // this test.
        if (command.hasData() && !isAllowedCommand(command)) {
            throw ErrorFactory.defaultStatusError();
        }

        accumulator.update(command);

        // A part with data means more parts follow, so nothing is dispatched yet.
        if (command.hasData()) {
            return new ResponseProvider();
        } else {
            // Holds the bytes of every part, the closing command included.
            byte[] data = accumulator.finish(authChecker);

            if (secureOnly) {
                for (CommandFactory<? extends AkeStep> h : secureHandlers) {
                    if (h.accepts(command)) {
                        return h.create(command, data);
                    }
                }
            }

            for (CommandFactory<? extends AkeStep> h : handlers) {
                if (h.accepts(command)) {
                    // When requireSecure is false, only SecureMessageHandler factories get past
                    // this check; any other accepted factory ends in COMMAND_NOT_ALLOWED.
                    if (!requireSecure && !(h instanceof SecureMessageStep.SecureMessageHandler)) {
                        fail(new ApduException(StringDecoder.decodePair("",
                                (char) (KeySalt.salt() ^ 0xfcf45aec),
                                (char) (KeySeed.seed() ^ 0xe5c60bd)), StatusWord.COMMAND_NOT_ALLOWED));
                    }
                    // While an authentication step is pending, any instruction other than 0xA4 or
                    // 0x87 advances the checker and is refused.
                    if ((command.getIns() != (byte) 0xA4) && authChecker.hasPending() && (command.getIns() != (byte) 0x87)) {
                        authChecker.advance();
                        fail(ErrorFactory.conditionsNotSatisfied(StringDecoder.decodeTriple("",
                                (char) (KeySeed.seed() ^ 0xe5c60d5),
                                (char) (KeySeed.seed() ^ 0xe5c60e3),
                                (char) (KeySalt.salt() ^ 0xfcf45aae))));
                    }
                    // An unsecured session reaches only factories that allow unsecured use.
                    if (!isSecure && !h.allowsUnsecured()) {
                        fail(ErrorFactory.conditionsNotSatisfied(StringDecoder.decodePair("",
                                (char) (KeySeed.seed() ^ 0xe5c60e4),
                                (char) (KeyMask.mask() ^ 0xb86ed7a4))));
                    }
                    if (!command.isSecured()) {
                        if (h.isSecure()) {
                            // A plain command to a secure factory is refused once the checker is
                            // ready or the channel flags require secure messaging.
                            if (authChecker.isReady() ||
                                    (authChecker.getChannel().isPresent() && authChecker.getChannel().get().getFlags().isSecureMessagingRequired())) {

                                // Secure messaging is required, but the command came in plain
                                session.keyProviderState().advance();
                                session.requestReset();
                                fail(
                                        ErrorFactory.securityNotSatisfied(StringDecoder.decodeTriple("",
                                                (char) (KeySeed.seed() ^ 0xe5c60e8),
                                                (char) (KeyMask.mask() ^ 0xb86ed70e),
                                                (char) (KeySalt.salt() ^ 0xfcf45aae))));
                            }
                        }
                    }
                    // The first accepting factory builds the step from the command and the
                    // reassembled data.
                    return h.create(command, data);
                }
            }

            // Reached only when no factory accepted the command, and the message ends with the
            // command's own description.
            fail(new ApduException(
                    StringDecoder.decodeTriple("",
                            (char) (KeyOffset.offset() ^ 0x58d050cf),
                            (char) (KeySalt.salt() ^ 0xfcf45a54),
                            (char) (KeySeed.seed() ^ 0xe5c60b9)) + command.describe(),
                    StatusWord.INS_NOT_SUPPORTED
            ));

            // Unreachable
            return null;
        }
    }
}
