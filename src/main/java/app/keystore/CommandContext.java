/*
 * Holds the per-session state for a secure command exchange with a Seos application: the selected
 * object store, the current key provider and several reset and closed flags. Callers choose an
 * application through setObjectStore or applyState, ask nextAkeStep for the next authentication
 * step, and then send through transmit. After each exchange, transmit clears or reconfigures the
 * key provider's checker state based on the returned status word and any pending flags. Swapping
 * the provider through refreshKeyProvider or updateKeyProvider resets the old provider's state
 * first. reset clears the object store, key state and configuration together and marks the context
 * closed.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.Oid;

import java.util.Arrays;
import java.util.List;

public class CommandContext {

    private final AkeKeysetFactory akeKeysetFactory;
    /**
     * Starts as CHANGED; this class only reads and writes it through the getter and setter.
     */
    private CommandState.Status sessionState = CommandState.Status.CHANGED;
    private EccKeyProvider keyProvider;
    private final byte[] firstBytes;
    private final byte[] secondBytes;
    private final SecureMode secureMode;
    private final ElementConfig config;
    private final String name;
    private final byte[] extraBytes;
    private final SeosApplication session;
    /**
     * Stays empty until setObjectStore, applyState or refreshObjectStore fills it;
     * requireObjectStore throws while it is empty.
     */
    private SafeOptional<SeosApplication> objectStore = SafeOptional.empty();
    private final boolean strict;
    private final boolean allowDisabled;
    /**
     * When set, the next transmit resets the key state and then clears this flag.
     */
    private boolean resetPending;
    private final ChallengeGenerator keyGenerator;
    /**
     * One-shot flag set by requestReset; the next transmit configures the checker with (-128, 0)
     * and clears it.
     */
    private boolean resetRequested = false;
    private boolean closed = false;
    private SessionState3 state = SessionState3.OPEN;

    /**
     * The first and second byte arrays are cloned so later caller edits do not reach this object;
     * extraBytes is stored as given. The context starts with a Reset key provider, and both the
     * keyset factory and the challenge generator are built from the config's settings.
     */
    public CommandContext(byte[] firstBytes, byte[] secondBytes, SecureMode secureMode, ElementConfig config, SeosApplication session, SymmetricKey symmetricKey, boolean strict, boolean allowDisabled, String name, byte[] extraBytes) {
        this.firstBytes = firstBytes.clone();
        this.secondBytes = secondBytes.clone();
        this.secureMode = secureMode;
        this.config = config;
        this.session = session;
        this.strict = strict;
        this.allowDisabled = allowDisabled;
        this.akeKeysetFactory = new AkeKeysetFactory(config.getSettings(), symmetricKey);
        this.name = name;
        this.extraBytes = extraBytes;
        this.keyProvider = new EccKeyProvider.Reset(allowDisabled, this);
        this.keyGenerator = new ChallengeGenerator(strict, config.getSettings());
    }

    /**
     * Resets the outgoing provider's state before replacing it, so the old checker keeps no
     * readiness.
     */
    private void setKeyProvider(EccKeyProvider keyProvider) {
        this.keyProviderState().reset();
        this.keyProvider = keyProvider;
    }

    private SeosApplication getSession() {
        return session;
    }

    private void markClosed() {
        closed = true;
    }

    public SafeOptional<SeosApplication> findApplication(byte[] seosData) {
        return this.config.findApplication(seosData);
    }

    public List<SeosApplication> listApplications() {
        return config.listApplications();
    }

    public SeosApplication requireObjectStore() {
        return this.objectStore.orThrow(() -> ErrorFactory.unknownStatus(StringDecoder.decode("", (char) (StringMask.value() ^ 0xfcf45a35), (char) (StringSalt.value() ^ 0x58d050b4), (char) (StringSalt.value() ^ 0x58d05069))));
    }

    public SecureMode getSecureMode() {
        return secureMode;
    }

    public boolean isStrict() {
        return strict;
    }

    /**
     * hasNoSession is true when firstApplication() is not the keyset factory; both flags are
     * passed to the current provider, which chooses the step.
     */
    public AkeStep nextAkeStep(ApduCommand2 command) {
        boolean hasStore = this.objectStore.isPresent();
        boolean hasNoSession = !(this.firstApplication() instanceof AkeKeysetFactory);
        return this.keyProvider.nextStep(command, hasStore, hasNoSession);
    }

    public void refreshKeyProvider() {
        this.setKeyProvider(new EccKeyProvider.Reset(this.allowDisabled, this));
    }

    public ApplicationSettings getSettings() {
        return config.getSettings();
    }

    /**
     * When the config reports CHANGED or UNCHANGED and the state applies to the current store's
     * OID, the OID is looked up again. If it is no longer configured, the store falls back to
     * firstApplication and a reset is marked pending. A CHANGED status also closes the context.
     * Any other status throws, with the status appended to the message. A store must already be
     * chosen, or requireObjectStore throws.
     */
    public void applyState(CommandState state) {
        CommandState.Status status = this.config.apply(state);
        if (status == CommandState.Status.CHANGED || status == CommandState.Status.UNCHANGED) {
            Oid oid = this.requireObjectStore().oid();
            if (state.appliesTo(oid)) {
                SafeOptional<SeosApplication> currentObjectStore = this.config.findApplication(oid.seosData());
                if (!currentObjectStore.isPresent()) {
                    this.resetPending = true;
                    currentObjectStore = SafeOptional.of(this.firstApplication());
                }
                this.objectStore = currentObjectStore;
            }

            if (status == CommandState.Status.CHANGED) {
                this.markClosed();
            }

        } else {
            throw ErrorFactory.unknownStatus(StringDecoder.decode("", (char) (StringSalt.value() ^ 0x58d05075), (char) (StringMask.value() ^ 0xfcf45acf), (char) (StringMask.value() ^ 0xfcf45aaa)) + status);
        }
    }

    public byte[] getFirstBytes() {
        return firstBytes.clone();
    }

    public boolean isReady() {
        return keyProviderState().isReady();
    }

    public boolean isClosed() {
        return closed;
    }

    public ChallengeGenerator getGenerator() {
        return keyGenerator;
    }

    public ApduResult transmit(AkeResult akeResult, boolean strict, int channel) {
        ApduResult result = this.keyProvider.transmit(akeResult, strict, channel);
        boolean terminatedOrMissing = result.status() == StatusWord.SECURE_MESSAGING_INCORRECT || result.status() == StatusWord.SECURE_MESSAGING_OBJECT_MISSING;
        // a secure messaging failure drops the current key state
        if (resetPending || terminatedOrMissing) {
            // Only a secure messaging failure replaces the object store with the keyset factory; a
            // pending reset alone just clears the key state.
            if (terminatedOrMissing) {
                this.refreshObjectStore();
            }
            this.keyProviderState().reset();
            this.resetPending = false;
        }
        // This check runs after the reset block, so when both apply in one call the configure step
        // acts on the freshly reset checker.
        if (resetRequested) {
            resetRequested = false;
            this.keyProviderState().configure((byte) -128, (byte) 0);
        }
        return result;
    }

    public byte[] getExtraBytes() {
        return extraBytes;
    }

    public CommandState.Status getSessionState() {
        return sessionState;
    }

    public void setSessionState(CommandState.Status sessionState) {
        this.sessionState = sessionState;
    }

    public void requestReset() {
        resetRequested = true;
    }

    public AuthChecker keyProviderState() {
        return keyProvider.getState();
    }

    public void refreshObjectStore() {
        this.objectStore = SafeOptional.of(akeKeysetFactory);
    }

    public byte[] getSecondBytes() {
        return secondBytes.clone();
    }

    /**
     * With no configured applications, the match is by identity with the session object. Otherwise
     * the OID seosData bytes are compared by content with the first configured application, so two
     * distinct objects with equal bytes match.
     */
    public boolean matchesApplication(SeosApplication seosObjectStore) {
        List<SeosApplication> seosObjectStore2s = this.listApplications();
        if (seosObjectStore2s.isEmpty()) {
            return seosObjectStore == this.getSession();
        } else {
            return Arrays.equals(seosObjectStore.oid().seosData(), seosObjectStore2s.get(0).oid().seosData());
        }
    }

    /**
     * A disabled OID is rejected unless isSecureRx is true; isNewReader becomes the pending-reset
     * flag, so a new reader drops the key state after the next transmit.
     */
    public void setObjectStore(SeosApplication fileHandle, boolean isNewReader, boolean isSecureRx) {
        Oid.State state = fileHandle.oid().oidState();
        if (!isSecureRx && state == Oid.State.DISABLED) {
            throw new IllegalStateException(StringDecoder.decodePair("", (char) (StringMask.value() ^ 0xfcf45a32), (char) (StringSeed.value() ^ 0xe5c60ba)));
        } else {
            this.resetPending = isNewReader;
            this.objectStore = SafeOptional.of(fileHandle);
        }
    }

    public String getName() {
        return name;
    }

    public KeysetRecord getKeysetRecord() {
        return this.config.getKeysetRecord();
    }

    public void setResetPending(boolean resetPending) {
        this.resetPending = resetPending;
    }

    /**
     * Closes first, then empties the store, resets the key state of the current provider and
     * finally resets the config; afterwards requireObjectStore throws until a store is set again.
     */
    public void reset() {
        this.markClosed();
        this.objectStore = SafeOptional.empty();
        this.keyProviderState().reset();
        this.config.reset();
    }

    public void updateKeyProvider() {
        this.setKeyProvider(new EccKeyProvider.Refresh(this.allowDisabled, this));
    }

    public ElementConfig getConfig() {
        return config;
    }

    /**
     * Returns false when no object store is set.
     */
    public boolean hasMatchingObjectStore() {
        return objectStore
                .map(this::matchesApplication)
                .orElse(false);
    }

    public CommandState getCommandState() {
        return config.getCommandState();
    }

    public boolean supports(Oid oid) {
        return config.containsApplication(oid.seosData());
    }

    /**
     * Falls back to the session when no applications are configured, the same rule that
     * matchesApplication uses.
     */
    public SeosApplication firstApplication() {
        List<SeosApplication> seosObjectStore2s = this.listApplications();
        return seosObjectStore2s.isEmpty() ? this.getSession() : seosObjectStore2s.get(0);
    }

    public EccKeyProvider getKeyProvider() {
        return keyProvider;
    }

    public SessionState3 getStatus() {
        return state;
    }

    public void setState(SessionState3 state) {
        this.state = state;
    }

    public AkeKeysetFactory getAkeKeysetFactory() {
        return akeKeysetFactory;
    }
}
