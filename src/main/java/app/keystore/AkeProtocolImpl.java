/*
 * Handles one authentication command, building a handler from the command and then running it. The
 * nested parser checks a header with matches, then parse turns the header's key reference byte
 * into an optional key number and the data into an OID list. process picks an application keyset,
 * rejects keysets with privacy enabled, and stores a rebuilt keyset record and OID state on the
 * command context. It then returns an AKE result with fixed AES-128/SHA-256 algorithm info, the
 * keyset's OID and diversifier, and its privacy keyset.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.domain.AlgorithmInfo;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.core.util.Predicate;

import java.util.List;

public final class AkeProtocolImpl implements AkeProtocol {

    private final SafeOptional<KeyNumber> keyNumberOption;
    private final List<Oid> oids;

    private AkeProtocolImpl(final SafeOptional<KeyNumber> keyNumberOption,
            final List<Oid> oids) {
        this.keyNumberOption = keyNumberOption;
        this.oids = oids;
    }

    @Override
    public ApduResult process(final CommandContext cmd) {

        // An empty OID list is rejected before any keyset lookup or session change.
        if (oids.isEmpty()) {
            throw ErrorFactory.commandNotAllowed(
                    StringDecoder.decode("",
                            (char) (CharMaskTable.value() ^ 0xfcf45af3),
                            (char) (CharMaskProvider.value() ^ 0xe5c6018),
                            (char) (CharMaskTable.value() ^ 0xfcf45aab)));
        }

        final KeysetRecord keysetRecord = cmd.getKeyset();

        Oid.State state = cmd.getSession().oid().oidState();
        // Computed from the original state, so a one-use OID still completes this run even though
        // it is disabled below.
        final boolean finishAuthentication = state != Oid.State.DISABLED;

        final KeysetLoader keysetLoader = cmd.getLoader();

        final SafeOptional keysetSafeOption = AkeKeysetFactory
                .create(cmd, keyNumberOption, oids, false);

        // The predicate ignores its argument, so the factory's keyset is kept only when
        // finishAuthentication is true. If the OID is disabled or the factory found nothing, the
        // command's loader is used instead.
        final ApplicationKeyset applicationKeyset = (ApplicationKeyset) keysetSafeOption.filter(
                (Predicate<ApplicationKeyset>) x -> finishAuthentication).orElse(keysetLoader);

        final AlgorithmInfo algorithmInfo = new AlgorithmInfo(EncryptionAlgorithm.AES_128,
                                                              HashAlgorithm.SHA_256);

        // Without a key number from the header, KEY_0 is used.
        final SafeOptional<PrivacyKeyset> privacyKey = applicationKeyset.privacyKey(
                keyNumberOption.orElse(KeyNumber.KEY_0));

        // A keyset with no privacy key for that number cannot answer, so processing stops here
        // with an exception.
        if (!privacyKey.isPresent()) {
            throw new IllegalStateException(
                    StringDecoder.decode("",
                            (char) (CharMaskTable.value() ^ 0xfcf45a32),
                            (char) (CharMaskProvider.value() ^ 0xe5c6002),
                            (char) (CharMaskSeed.value() ^ 0x58d0506a)));
        }
        final PrivacyKeyset privacyKeyset = privacyKey.get();

        // Apply a one use rule for OID
        if (state == Oid.State.ENABLED_ONE_USE) {
            state = Oid.State.DISABLED;
        }

        // Enabled privacy forbidden
        if (keysetRecord.getKeyFlags().isPrivacyEnabled()) {
            throw ErrorFactory.wrongData(
                    StringDecoder.decode("",
                            (char) (CharMaskSeed.value() ^ 0x58d050c2),
                            (char) (CharMaskSeed.value() ^ 0x58d05045),
                            (char) (CharMaskTable.value() ^ 0xfcf45aa8)));
        }

        // Used as the stored OID unless the branch below substitutes the found keyset's OID.
        final SafeOptional<Oid> oidOption = keysetRecord.firstOid();

        // With a disabled OID the found keyset's OID is stored instead
        final SafeOptional storeOidOption = !finishAuthentication && keysetSafeOption.isPresent()
                ? SafeOptional.of(((ApplicationKeyset) keysetSafeOption.get()).oid())
                : oidOption;

        // Only the OID can differ from the incoming record; diversifier, key reference and flags
        // are copied unchanged.
        final KeysetRecord keysetStore = new KeysetRecord(
                storeOidOption,
                keysetRecord.diversifier(),
                keysetRecord.keyRef(),
                keysetRecord.flags());

        // Create a result for the session
        final AkeResult akeResult = cmd.newResult();
        akeResult.setStore(keysetStore);
        akeResult.setState(cmd.getSession(), state);
        cmd.setResult(akeResult);

        // The second flag is false only when the command is enabled and the factory found a
        // keyset.
        cmd.setProtocol(applicationKeyset,
                        !(cmd.isEnabled() && keysetSafeOption.isPresent()), false);

        return new AkeApduResult(algorithmInfo,
                                 applicationKeyset.oid(),
                                 applicationKeyset.diversifier(),
                                 privacyKeyset);
    }

    public static final class ApduParserImpl implements CommandFactory<AkeProtocolImpl> {

        /**
         * matches requires this exact class byte.
         */
        private static final byte KEY_REF_MARK = 0x04;

        @Override
        public AkeProtocolImpl parse(final ApduHeader header, final byte[] data) {

            final byte keyRefByte = header.getKeyRefByte();
            SafeOptional<KeyNumber> keyNumber;
            try {
                // Global key references give no key number.
                keyNumber = KeyNumber.isGlobalKeyRef(keyRefByte) ? SafeOptional.empty() : SafeOptional
                        .of(KeyNumber.fromKeyRef(keyRefByte));
            } catch (final EnumConstantNotPresentException | IllegalArgumentException ex) {
                // Unknown or invalid key reference bytes are also treated as absent, so process
                // falls back to KEY_0 instead of failing here.
                keyNumber = SafeOptional.empty();
            }

            return new AkeProtocolImpl(keyNumber, AkeParser.parse(data));
        }

        @Override
        public boolean matches(final ApduHeader header) {
            // -91 is the signed byte form of 0xA5, which is the form getInsByte is compared in.
            return header.isValid() && header.getClassByte() == KEY_REF_MARK && header
                    .getInsByte() == -91;
        }
    }
}
