/*
 * Handles a secure key-set authentication command. The factory turns the APDU header's key
 * reference into an optional key number and a global flag, and the constructor parses and
 * length-checks the data block. process then picks the key set. For a type A block it issues an
 * 8-byte challenge; for a type B block, performAuth decrypts and verifies the peer's
 * authentication payload. Verification updates the key set's counter, may delay the reply, and
 * writes the result into the command state before the response block is returned.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.KeyPermission;

import java.util.Arrays;

public final class KeysetCommand implements AkeProtocol {

    /**
     * Empty when the reference could not be parsed or the header marks the key optional, in which
     * case process falls back to KEY_0.
     */
    private final SafeOptional<KeyNumber> keyStore;
    private final boolean globalRef;
    private final KeyBlock keyBlock;

    // Encrypted ma, mb and ra followed by the 8-byte MAC.
    private static final int MIN_AUTH_PAYLOAD_LENGTH = 8 + 8 + 16 + 8;

    /**
     * Any IllegalArgumentException, from parsing or from the type B length check, becomes a
     * wrong-data error. A 39-byte type B payload is rejected, and 40 bytes is the least that
     * performAuth can split.
     */
    public KeysetCommand(SafeOptional<KeyNumber> keyStore, boolean globalRef, byte[] data) {
        this.keyStore = keyStore;
        this.globalRef = globalRef;
        try {
            KeyBlock parsed = KeyBlock.parse(data);
            if (parsed.isType(KeyBlock.TYPE_B)) {
                byte[] payload = parsed.getPayload(KeyBlock.TYPE_B);
                if (payload == null || payload.length < MIN_AUTH_PAYLOAD_LENGTH) {
                    throw new IllegalArgumentException();
                }
            }
            this.keyBlock = parsed;
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.wrongData(StringDecoder.decode("",
                (char)(CharKeyB.nextInt() ^ 0xe5c6015),
                (char)(CharKeyA.nextInt() ^ 0xfcf45aa3)));
        }
    }

    /**
     * Pairs both keys and lets SessionState2 derive values from them and the key set's seed; the
     * result serves both the 16-byte nonce in performAuth and the 8-byte one in deriveResponse.
     */
    private static SessionState2.Derived deriveKeys(short source, SymmetricKey mac, SymmetricKey prk) {
        SymmetricKeyPair kp = new SymmetricKeyPair(mac, prk);
        return SessionState2.derive(kp, source);
    }

    private byte[] performAuth(CommandContext ctx, SeosApplication targetApp, KeyBlock kb,
                               AuthenticationKeyset key, AuthenticationKeyset slotKey, EccKeyProvider crypto) {
        // The permission check runs before any payload handling, so a refused key number yields
        // conditions-not-satisfied without touching the data.
        if (!crypto.isAllowed(key.getKeyNumber())) {
            throw ErrorFactory.conditionsNotSatisfied(StringDecoder.decode("",
                (char)(CharKeyC.nextInt() ^ 0xb86ed76b),
                (char)(CharKeyD.nextInt() ^ 0x58d0506e)));
        }
        byte[] authData = kb.getPayload(KeyBlock.TYPE_B);
        // For a 40-byte payload, subData holds bytes 32 to 39 and authData keeps bytes 0 to 31.
        byte[] subData = Arrays.copyOfRange(authData, authData.length - 8, authData.length);
        authData = Arrays.copyOf(authData, authData.length - 8);
        SymmetricKey prk = key.createPseudoRandomKey();
        // The CMAC is taken over the still-encrypted bytes, so it must run before the decrypt
        // below replaces authData.
        byte[] subMac = prk.cmac(authData);
        SymmetricKey mac = key.createMacKey();
        // All-zero block the size of the cipher block, passed to decrypt with the encrypted data.
        byte[] ctrBlock = new byte[mac.algorithm().blockSize()];
        authData = mac.decrypt(authData, ctrBlock, false);
        ByteReader reader = new ByteReader(authData);
        byte[] ma = reader.readBytes(8);
        byte[] mb = reader.readBytes(8);
        byte[] ra = reader.readBytes(16);
        AuthenticationKeysetFlags flags = key.getKeyFlags();
        // In pseudo-random mode rb comes from the seed-based derivation; otherwise it comes from
        // the context's generator.
        byte[] rb = flags.isPseudoRandomMode() ?
            deriveKeys(flags.pseudoRandomSeed(), mac, prk).toNonce16() : ctx.getGenerator().getNonce16();
        KeyFlagsAdapter ad = new KeyFlagsAdapter(new KeyPermission(key.getKeyNumber(), globalRef, flags.isOptional()), flags);
        boolean isAuthentic = crypto.verify(ctx.keyProviderState(), key, slotKey, ad, targetApp.nextId(),
            CryptoUtils.truncateMac(subMac), subData, ma, ra, mb, rb);
        // On failure the response is built with the slot key set's keys instead of the presented
        // ones.
        if (!isAuthentic) {
            mac = slotKey.createMacKey();
            prk = slotKey.createPseudoRandomKey();
        }
        SymmetricKeyPair kp = new SymmetricKeyPair(mac, prk);
        KeyBlock result = AuthResponseBuilder.establish(kp, mb, ma, rb);
        boolean incrementTag = flags.isPseudoRandomMode() && isAuthentic;
        int slot = key.getKeySlot();
        // The counter changes unless it is already at 0 on success or at 15 on failure.
        boolean incrementSlot = isAuthentic ? slot != 0 : slot != 15;
        CommandState state = ctx.getCommandState();
        AuthenticationKeyset postKey = key;
        if (incrementTag || incrementSlot) {
            postKey = incrementTag ? key.nextKeyset() : key;
            postKey = incrementSlot ? postKey.withCounter(isAuthentic) : postKey;
            // This is a reference comparison. When the selected key set is the same object as the
            // default one, nothing is stored and postKey reverts to the unchanged key, so
            // throttling below uses its old slot.
            if (key != slotKey) {
                state.applyKeyset(targetApp, postKey);
            } else {
                postKey = key;
            }
        }
        // Authentication throttling: wait 2^keySlot periods of 110 ms.
        if (postKey.getKeySlot() > 0) {
            // For slot 3 this is 8 sleeps, about 880 ms. An interrupt ends only the current sleep
            // and re-sets the flag, so the loop still runs to the end.
            int wait_time = (int) Math.pow(2, postKey.getKeySlot()); // delay
            for (int j = 0; j < wait_time; j++) {
                try {
                    Thread.sleep(110);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Auth info is written from the post-update key set before the state is applied to the
        // context.
        KeysetFilters.writeAuthInfo(ctx, state, targetApp, postKey, globalRef, isAuthentic);
        ctx.applyState(state);
        
        return result.toBytes();
    }

    private static byte[] deriveResponse(ChallengeGenerator g, AuthenticationKeysetFlags f, SymmetricKey mac,
                                         SymmetricKey prk) {
        return f.isPseudoRandomMode() ?
            deriveKeys(f.pseudoRandomSeed(), mac, prk).toNonce8() : g.getNonce8();
    }

    @Override
    public AkeResult process(CommandContext ctx) {
        // An absent reference defaults to KEY_0.
        KeyNumber ref = keyStore.orElse(KeyNumber.KEY_0);
        KeysetLoader loader = ctx.getAkeKeysetFactory();
        AuthenticationKeyset defKey = loader.load(ref);
        KeysetFilters.KeysetSelection look = KeysetFilters.selectKey(ctx, ref, globalRef,
            SeosApplication::authenticationKey, defKey);
        KeysetFilters.KeysetSelection fallback = new KeysetFilters.KeysetSelection<>(loader, defKey);
        // Without a parsed key number the context-based selection is discarded, and the loader's
        // default key set is used instead.
        if (!keyStore.isPresent()) {
            look = fallback;
        }
        AuthenticationKeyset key = (AuthenticationKeyset) look.keyset;
        if (keyBlock.isType(KeyBlock.TYPE_A)) {
            // Type A: an 8-byte challenge is produced, stored under the reference with the global
            // flag, and returned in a type A block with a success status.
            byte[] res = deriveResponse(ctx.getGenerator(), key.getKeyFlags(), key.createMacKey(),
                key.createPseudoRandomKey());
            ctx.getKeyProvider().storeKey(ref, globalRef, res);
            return new ApduResponse(new KeyBlock(KeyBlock.TYPE_A, res).toBytes(), StatusWord.NO_ERROR, true);
        } else if (keyBlock.isType(KeyBlock.TYPE_B)) {
            // defKey is passed as the slot key set that performAuth uses on failure and compares
            // against.
            byte[] res = performAuth(ctx, look.context, keyBlock, key, defKey, ctx.getKeyProvider());
            return new ApduResponse(res);
        } else {
            throw ErrorFactory.wrongData(StringDecoder.decode("",
                (char)(CharKeyC.nextInt() ^ 0xb86ed78a),
                (char)(CharKeyC.nextInt() ^ 0xb86ed7aa)));
        }
    }

    public static class Factory implements CommandFactory<KeysetCommand> {

        @Override
        public KeysetCommand create(ApduHeader header, byte[] data) {
            // A key reference that KeyNumber rejects gives an empty store and a non-global
            // reference instead of an error. An optional-key header empties the store even when
            // the reference parsed.
            boolean globalRef;
            SafeOptional<KeyNumber> tempKeyStore;
            byte keyRef = header.getKeyRef();
            try {
                globalRef = KeyNumber.isGlobalKeyRef(keyRef);
                tempKeyStore = SafeOptional.of(KeyNumber.fromKeyRef(keyRef));
            } catch (EnumConstantNotPresentException | IllegalArgumentException e) {
                tempKeyStore = SafeOptional.empty();
                globalRef = false;
            }
            SafeOptional<KeyNumber> keyStore = header.isOptionalKey() ? SafeOptional.empty() : tempKeyStore;
            return new KeysetCommand(keyStore, globalRef, data);
        }

        @Override
        public boolean accepts(ApduHeader header) {
            // Matches only secure headers with INS 0x87 and P1 0x00.
            return header.isSecureHeader() && header.getIns() == (byte)0x87 && header.getP1() == (byte)0x00;
        }

        @Override
        public boolean isSecure() {
            return true;
        }
    }
}
