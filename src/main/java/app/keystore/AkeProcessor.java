/*
 * Builds the authentication step that picks a Seos application for a set of OIDs and returns a
 * MutualAuthCommand. The nested Factory turns a command header and raw OID bytes into a processor.
 * process then calls the static create to find a matching application and falls back to the
 * session's keyset loader. It saves a new command state and sets the OID-disabled flag before
 * building the command.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.domain.AlgorithmInfo;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.core.util.Predicate;

import java.util.List;

public final class AkeProcessor implements AkeProtocol {

    /**
     * Empty when mutual mode has a nonzero key reference, when the reference is global, or when
     * parsing it fails; process then looks up KEY_0 instead.
     */
    private final SafeOptional<KeyNumber> keyNumber;
    private final List<Oid> oids;
    private final boolean isMutual;


    private AkeProcessor(SafeOptional<KeyNumber> keyNumber, List<Oid> oids, boolean isMutual) {
        this.keyNumber = keyNumber;
        this.oids = oids;
        this.isMutual = isMutual;
    }

    /**
     * Returns the first candidate whose hasOid accepts the OID list, since application is assigned
     * only while still null. Outside mutual mode each candidate must first pass isUsable. Returns
     * empty when nothing matches.
     */
    public static SafeOptional<SeosApplication> create(
            AccessSession session, SafeOptional<KeyNumber> keyNumber, List<Oid> oids, boolean isMutual
    ) {
        SeosApplication application = null;

        for (SeosApplication candidate : CollectionUtils.tail(session.applications())) {
            if (!isMutual && !isUsable(candidate, keyNumber, session.sessionContext())) {
                continue;
            }

            if (candidate.hasOid(oids) & application == null) {
                application = candidate;
            }
        }

        return SafeOptional.ofNullable(application);
    }

    /**
     * A candidate qualifies only with an active OID, a present key number, and a privacy key for
     * that number that KeysetFilters accepts for the session; a missing privacy key yields false.
     */
    private static boolean isUsable(
            SeosApplication candidate, SafeOptional<KeyNumber> keyNumber, SessionContext sessionContext
    ) {
        return candidate.oid().active()
                && keyNumber.isPresent()
                && candidate.privacyKey(keyNumber.get())
                .map(key -> KeysetFilters.isUsableFor(sessionContext, key))
                .orElse(false);
    }

    @Override
    public AkeResult process(AccessSession session) {
        // An empty OID list is rejected with a wrong-data error before any session state is read
        // or changed.
        if (oids.isEmpty()) {
            throw ErrorFactory.wrongData(StringDecoder.decodeTriple("",
                    (char) (CharMaskProvider.mask() ^ 0xe5c60f0),
                    (char) (CharSeedProvider.seed() ^ 0x58d05084),
                    (char) (CharOffsetProvider.offset() ^ 0xb86ed7ab)));
        }

        KeyRefSource store = session.store();
        Oid.State oidState = session.currentKey().oid().oidState();
        // Mutual mode always counts as enabled; otherwise only a DISABLED current-key OID turns
        // the keyset off.
        boolean isKeysetEnabled = isMutual || oidState != Oid.State.DISABLED;
        KeysetLoader keysetLoader = session.loader();
        SafeOptional application
                = create(session, keyNumber, oids, isMutual);

        // The matched application is used only when the keyset is enabled; otherwise, or when
        // nothing matched, the keyset loader stands in, and the last command argument records that
        // case.
        SeosApplication selectedApplication = (SeosApplication) application
                .filter((Predicate<SeosApplication>) candidate -> isKeysetEnabled).orElse(keysetLoader);
        HashAlgorithm mode = selectedApplication.isCmac()
                ? HashAlgorithm.CMAC_AES : HashAlgorithm.SHA_256;
        AlgorithmInfo algorithmInfo = new AlgorithmInfo(EncryptionAlgorithm.AES_128, mode);

        SafeOptional<PrivacyKey> privacyKey;

        if (isMutual) {
            ObjectValidator.checkNotNull(session, ObjectValidator.Operation.MUTUAL_AUTH);
            privacyKey = SafeOptional.empty();
        } else {
            privacyKey = selectedApplication.privacyKey(this.keyNumber.orElse(KeyNumber.KEY_0));

            if (!privacyKey.isPresent()) {
                throw new IllegalStateException(StringDecoder.decodePair("",
                        (char) (CharShiftProvider.shift() ^ 0xfcf45a14),
                        (char) (CharMaskProvider.mask() ^ 0xe5c60b1)));
            }
        }

        // A non-mutual run consumes a one-use OID, so ENABLED_ONE_USE becomes DISABLED; in mutual
        // mode it stays ENABLED_ONE_USE, and other states pass through.
        Oid.State appOidState = oidState == Oid.State.ENABLED_ONE_USE && !isMutual
                ? Oid.State.DISABLED : oidState;
        SafeOptional<Oid> storedOids = store.findOids();
        // With the keyset disabled and an application matched, that application's OID replaces the
        // stored one; key ref, diversifier and algorithm still come from the store.
        SafeOptional<Oid> oid = !isKeysetEnabled && application.isPresent()
                ? SafeOptional.of(((SeosApplication) application.get()).oid()) : storedOids;

        KeyRefSource keyRefSource = new KeyRefSource(
                oid, store.findKeyRef(), store.findDiversifier(), store.findAlgorithm()
        );

        CommandState commandState = session.newState();
        commandState.setOidState(session.currentKey(), appOidState);
        commandState.setKeyRefSource(keyRefSource);
        // The state is saved before the OID-disabled flag, which is set when the session is not
        // enabled or no application matched.
        session.saveState(commandState);
        session.setOidDisabled(
                selectedApplication, !session.isEnabled() || !application.isPresent(), isMutual
        );
        return new MutualAuthCommand(
                algorithmInfo, selectedApplication.oid(), selectedApplication.diversifier(),
                privacyKey, selectedApplication == keysetLoader
        );
    }

    public static final class Factory implements CommandFactory<AkeProcessor> {

        @Override
        public AkeProcessor create(CommandHeader header, byte[] oid) {
            // Key type 21 selects mutual authentication
            boolean isMutual = header.keyType() == 21;
            byte keyRefValue = header.keyRef();
            SafeOptional<KeyNumber> keyNumber;

            if (!isMutual || keyRefValue == 0) {
                try {
                    keyNumber = KeyNumber.isGlobalKeyRef(keyRefValue)
                            ? SafeOptional.empty() : SafeOptional.of(KeyNumber.fromKeyRef(keyRefValue));
                } catch (EnumConstantNotPresentException | IllegalArgumentException ignored) {
                    keyNumber = SafeOptional.empty();
                }
            } else {
                keyNumber = SafeOptional.empty();
            }

            return new AkeProcessor(
                    keyNumber,
                    OidValidator.validate(oid),
                    header.keyType() == 21
            );
        }

        @Override
        public boolean supports(CommandHeader header) {
            // Accepts only valid headers with a key reference length of 4 and key type -91 or 21.
            return header.hasValidHeader()
                    && header.keyRefLength() == 4
                    && (header.keyType() == -91
                    || header.keyType() == 21);
        }

    }

}
