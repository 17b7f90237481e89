/*
 * Decides which keysets may be used in the current session and records authentication details for
 * contactless sessions. selectKey loads a keyset by number from the session's object store or its
 * AKE keyset factory. It keeps that keyset only if isUsableFor and isSeedValid both accept it,
 * otherwise it takes the caller's fallback, and it returns the result paired with the application
 * it searched. writeAuthInfo derives a new keyset record from the session's current one and adds
 * it to the command state.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.KeysetObject;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.core.util.BiFunction;

public final class KeysetFilters {

    private KeysetFilters() {
    }

    public static boolean isUsableFor(SecureMode interfaceType, KeysetObject<?> keyset) {
        var flags = keyset.getKeyFlags();
        final boolean keyEnabled = !flags.isKeyDisabled();
        // A keyset needs the enable flag for the exact interface in use, so a mode other than
        // CONTACT or CONTACTLESS always fails.
        final boolean contactOK = flags.isContactEnabled() && interfaceType == SecureMode.CONTACT;
        final boolean contactlessOK = flags.isContactlessEnabled() && interfaceType == SecureMode.CONTACTLESS;
        return keyEnabled && (contactOK || contactlessOK);
    }

    public static boolean isSeedValid(KeysetObject<?> keyset) {
        var flags = keyset.getKeyFlags();
        // pseudo-random keysets without a seed cannot be used
        return !(flags instanceof AuthenticationKeysetFlags && ((AuthenticationKeysetFlags)flags).isPseudoRandomMode() && ((AuthenticationKeysetFlags)flags).pseudoRandomSeed() == -1);
    }

    public static <K extends KeysetObject<AuthenticationKeysetFlags>> void writeAuthInfo(
            CommandContext accessSession,
            CommandState state,
            SeosApplication app,
            K keyset,
            boolean isIidStored,
            boolean includeOid) {

        if (accessSession.matchesApplication(app) || isIidStored) {
            return;
        }

        // A record is added only in contactless sessions whose keyset has not disabled
        // last-authentication info; otherwise the state is left untouched.
        if (accessSession.getSecureMode() == SecureMode.CONTACTLESS &&
                !keyset.getKeyFlags().isLastAuthenticationInfoDisabled()) {
            KeysetRecord keysetStore = accessSession.getKeysetRecord();

            // With slot 4, includeOid gives entry 5 carrying the application's OID; without it the
            // entry stays 4 and keeps the stored OID. The int sum is narrowed to short.
            short entryNo = (short) (keysetStore.getSlot() +
                                     (includeOid ? 1 : 0));
            SafeOptional<Oid> storedOid = keysetStore.findOid();
            SafeOptional<Oid> oidBox = includeOid ? SafeOptional.of(app.oid()) : storedOid;
            var rec = new KeysetRecord(keysetStore.getId(), oidBox, entryNo, keysetStore.getKeyIndex());
            state.addRecord(rec);
        }
    }

    public static <K extends KeysetObject<?>> KeysetSelection<K> selectKey(CommandContext session,
                                                                    KeyNumber keyNumber,
                                                                    boolean loadFallback,
                                                                    BiFunction<SeosApplication, KeyNumber, SafeOptional<K>> loadFrom,
                                                                    K fallback) {
        SeosApplication context = session.requireObjectStore();
        // The factory replaces the object store only when loadFallback is set and the store is not
        // itself a factory.
        if (!(context instanceof AkeKeysetFactory) && loadFallback) {
            context = session.getAkeKeysetFactory();
        }
        // If loading finds nothing, or either filter rejects the keyset, the fallback is chosen.
        var chosenKeyset = loadFrom.apply(context, keyNumber)
                .filter(it -> KeysetFilters.isUsableFor(session.getSecureMode(), it))
                .filter(KeysetFilters::isSeedValid)
                .orElse(fallback);
        // The returned context is the application that was searched, which may differ from the
        // session's object store.
        return new KeysetSelection<>(context, chosenKeyset);
    }

    /**
     * Immutable pair that ties a chosen keyset to the application it was looked up in.
     */
    public static final class KeysetSelection<K> {
        public final SeosApplication context;
        public final K keyset;

        public KeysetSelection(SeosApplication context, K keyset) {
            this.context = context;
            this.keyset = keyset;
        }
    }

}
