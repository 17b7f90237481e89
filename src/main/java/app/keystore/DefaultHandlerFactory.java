/*
 * An AKE step whose createHandler returns a new AkeResponse each time, with a nested factory that
 * builds the step for commands carrying a payload with INS 0xE6 and P1 zero.
 */
package app.keystore;

public final class DefaultHandlerFactory implements AkeStep {

    @Override
    public AkeResult createHandler(AccessSession akeHandler) {
        return new app.keystore.AkeResponse();
    }

    public static class PassthroughHandler implements CommandFactory<DefaultHandlerFactory> {

        private static final int DEFAULT_FLAGS = 0;

        @Override
        public DefaultHandlerFactory buildResponse(ApduCommand2 command, byte[] data) {
            // The command and its data are ignored.
            return new DefaultHandlerFactory();
        }

        @Override
        public boolean matches(ApduCommand2 command) {
            // All three conditions must hold, so 0xE6 without a payload is not matched.
            return command.hasPayload() &&
                    command.ins() == (byte) 0xE6 &&
                    command.p1() == 0x00;
        }
    }
}
