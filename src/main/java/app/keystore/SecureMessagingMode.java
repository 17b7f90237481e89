/*
 * Two secure messaging variants share one shape: wrap turns a command request into an AkeProtocol
 * through an ApduEncoder, unwrap passes a result to an ApduCounter, and getKeyProvider returns a
 * fixed key provider. Each variant builds its counter and encoder once in its constructor from the
 * shared CommandContext. The variants differ in the counter's second argument, the command factory
 * lists and the flag byte. The enabled flag is handed to the encoder at construction, so changing
 * it later has no effect.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.ApduResult;

import java.util.Arrays;
import java.util.List;

public abstract class SecureMessagingMode {

    public abstract AkeProtocol wrap (CommandRequest commandRequest, boolean hasExpectedLength, boolean hasData);

    public abstract EccKeyProvider getKeyProvider();

    public abstract ApduResult unwrap(AkeResult akeResult, boolean scMarshallIndicator, int firstByteInSecureMessagingBlock);

    /**
     * Set only through the private constructor, so the nested classes here are the only possible
     * subclasses.
     */
    private final boolean enabled;

    private SecureMessagingMode(boolean enabled) {
        this.enabled = enabled;
    }
    public boolean isEnabled() {
        return enabled;
    }

    public static class StandardSecureMessaging extends SecureMessagingMode {
        private static final byte ZERO_BYTE = (byte)0;

        /**
         * Ordered factories the encoder receives for requests; this mode passes true to
         * ApduCommand3.Step, while the extended mode passes false.
         */
        private static final List<CommandFactory<? extends AkeProtocol>> initialCommands = Arrays.asList(
                new SelectResponseCommand.Step(),
                new AccessCredential.Step(),
                new AkeSession.Step(),
                new ApduCommand2.Step(),
                new ApduCommand3.Step(true)
        );
        private static final List<CommandFactory<? extends AkeProtocol>> responseCommands = Arrays.asList(
                new AppletSelectCommand.Step(),
                new ApduData.Step()
        );

        /**
         * Created per instance, so two mode objects never share a key provider.
         */
        private final EccKeyProvider keyProvider = new SessionKeyProvider();
        private final CommandContext cipher;
        private final ApduCounter counter;
        private final ApduEncoder encoder;

        public StandardSecureMessaging(boolean enabled, CommandContext cipher) {
            super(enabled);
            this.cipher = cipher;
            // The counter's second argument is 0xFFFF (65535) here and 256 in the extended mode.
            counter = new ApduCounter(cipher, 0xFFFF);
            // isEnabled() returns the value just passed to super, and the zero flag byte here
            // contrasts with 0x41 in the extended mode.
            encoder = new ApduEncoder(isEnabled(), initialCommands, responseCommands, ZERO_BYTE);
        }

        @Override
        public AkeProtocol wrap(CommandRequest commandRequest, boolean hasExpectedLength, boolean hasData) {
            return encoder.process(commandRequest, cipher, hasExpectedLength, hasData);
        }

        @Override
        public EccKeyProvider getKeyProvider() {
            return keyProvider;
        }

        @Override
        public ApduResult unwrap(AkeResult akeResult, boolean scMarshallIndicator, int firstByteInSecureMessagingBlock) {
            // Wrap and unwrap use the same cipher context but separate encoder and counter
            // objects, and unwrapping goes straight to the counter.
            return counter.nextResponse(akeResult, scMarshallIndicator, firstByteInSecureMessagingBlock);
        }
    }

    public static class ExtendedSecureMessaging extends SecureMessagingMode {
        private static final byte FLAG_BYTE = (byte)0x41;

        /**
         * Sixteen request factories in a fixed order; the last, Command16, is passed as an
         * instance rather than a nested Step like the others.
         */
        private static final List<CommandFactory<? extends AkeProtocol>> extendedCommands = Arrays.asList(
                new SelectResponseCommand.Step(),
                new Command02.Step(),
                new Command03.Step(),
                new Command04.Step(),
                new Command05.Step(),
                new Command06.Step(),
                new Command07.Step(),
                new ApduCommand2.Step(),
                new Command09.Step(),
                new ApduCommand3.Step(false),
                new Command11.Step(),
                new Command12.Step(),
                new Command13.Step(),
                new Command14.Step(),
                new Command15.Step(),
                new Command16()
        );
        /**
         * Same response factories, in the same order, as the standard mode.
         */
        private static final List<CommandFactory<? extends AkeProtocol>> extendedResponses = Arrays.asList(
                new AppletSelectCommand.Step(),
                new ApduData.Step()
        );

        private final EccKeyProvider keyProvider = new ExtendedKeyProvider();
        private final CommandContext cipher;
        private final ApduCounter counter;
        private final ApduEncoder encoder;

        public ExtendedSecureMessaging(boolean enabled, CommandContext cipher) {
            super(enabled);
            this.cipher = cipher;
            counter = new ApduCounter(cipher, 256);
            encoder = new ApduEncoder(isEnabled(), extendedCommands, extendedResponses, FLAG_BYTE);
        }

        @Override
        public AkeProtocol wrap(CommandRequest commandRequest, boolean hasExpectedLength, boolean hasData) {
            // Unlike the standard mode, a request marked disabled is rejected with
            // ErrorFactory.commandNotAllowed before any encoding takes place.
            if (commandRequest.isDisabled()) {
                throw ErrorFactory.commandNotAllowed(StringDecoder.decodeAlt("", (char) (CharKeyC.nextInt() ^ 0xb86ed757), (char) (CharKeyD.nextInt() ^ 0xfcf45af3), (char) (CharKeyC.nextInt() ^ 0xb86ed7ac)));
            }
            return encoder.process(commandRequest, cipher, hasExpectedLength, hasData);
        }

        @Override
        public EccKeyProvider getKeyProvider() {
            return keyProvider;
        }

        @Override
        public ApduResult unwrap(AkeResult akeResult, boolean scMarshallIndicator, int firstByteInSecureMessagingBlock) {
            return counter.nextResponse(akeResult, scMarshallIndicator, firstByteInSecureMessagingBlock);
        }
    }
}
