/*
 * Sets the OID state of the command session. The factory maps P1 values 0, 1 and 2 to enabled,
 * enabled for one use, and disabled, and rejects any other value. process checks the entry phase,
 * then updates the current state with the global keyset and writes it back.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.Oid;

public final class OidStep implements AkeStep {
    private final Oid.State oidState;

    public OidStep(Oid.State oidState) {
        this.oidState = oidState;
    }

    @Override
    public AkeResult process(CommandContext context) {
        // The phase check runs before the state is read, so a step in the wrong phase leaves the
        // state untouched.
        Checks.requireStep(context,Checks.Phase.ENTRY);

        CommandState state = context.getState();

        state.update(context.getGlobalKeyset(), oidState);

        // The updated state is stored back explicitly after being changed in place.
        context.setState(state);

        return new AkeResponse();
    }

    public static class OidStepFactory implements CommandFactory<OidStep> {
        private static final int PHASE_ID = 0x03;

        @Override
        public OidStep create(ApduHeader header, byte[] data) {

            Oid.State state;

            switch (header.p1()) {
                case 0x00:
                    state = Oid.State.ENABLED;
                    break;

                case 0x01:
                    state = Oid.State.ENABLED_ONE_USE;
                    break;

                case 0x02:
                    state = Oid.State.DISABLED;
                    break;

                default:
                    throw ErrorFactory.secondByteError(header.p1());
            }
            return new OidStep(state);
        }

        @Override
        public boolean matches(ApduHeader header) {
            // Matches only when an Lc is present, P2 is 0x15 and CLA is 0x03.
            return header.hasLc() && header.p2() == 0x15 && header.cla() == PHASE_ID;
        }
    }
}
