package app.keystore;

import com.assaabloy.mobilekeys.api.securesession.SeosSecureSession;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.KeyNumber;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The authentication state of a card session: the challenge handed out by GENERAL AUTHENTICATE, the
 * session keys once mutual authentication succeeded, and the secure-messaging policy.
 * Secure messaging (this build's plain layout): command data is the cryptogram (AES-CBC from a zero IV,
 * ISO 9797-1 padding, under the session encryption key) followed by the 8-byte CMAC, under the session
 * MAC key, of the four header bytes and the cryptogram; response data is the cryptogram of the data
 * followed by the CMAC of the cryptogram and the status word.
 */
public class AuthChecker {
    private static final int SECURE_MESSAGING_REQUIRED = 0x80;

    private KeyNumber challengedKey;
    private byte[] challenge;
    private KeyDerivationResult sessionKeys;
    private SafeOptional<Channel> channel = SafeOptional.empty();

    void expect(KeyNumber keyNumber, byte[] cardChallenge) {
        challengedKey = keyNumber;
        challenge = cardChallenge.clone();
    }

    boolean isPendingFor(KeyNumber keyNumber) {
        return challenge != null && challengedKey == keyNumber;
    }

    /** Takes the challenge handed out: each one answers one cryptogram. */
    byte[] takeChallenge() {
        byte[] taken = challenge;
        advance();
        return taken;
    }

    void establish(KeyDerivationResult keys) {
        sessionKeys = keys;
    }

    /** A challenge was handed out and no cryptogram answered it yet. */
    public boolean hasPending() {
        return challenge != null;
    }

    public void advance() {
        challenge = null;
        challengedKey = null;
    }

    /** Mutual authentication succeeded: the session keys are there. */
    public boolean isDone() {
        return sessionKeys != null;
    }

    public boolean isReady() {
        return isDone();
    }

    public void reset() {
        advance();
        sessionKeys = null;
        channel = SafeOptional.empty();
    }

    public void configure(byte flags, byte keyReference) {
        channel = SafeOptional.of(new Channel(flags, keyReference));
    }

    public SafeOptional<Channel> getChannel() {
        return channel;
    }

    /** The data of a command that came under secure messaging, checked and decrypted. */
    public byte[] wrap(ApduCommand2 header, byte[] data) {
        if (data.length < CryptoUtils.MAC_LENGTH) {
            throw ErrorFactory.secureMessagingObjectMissing("no MAC in the secured command");
        }
        byte[] cryptogram = Arrays.copyOf(data, data.length - CryptoUtils.MAC_LENGTH);
        byte[] mac = Arrays.copyOfRange(data, cryptogram.length, data.length);
        byte[] headerBytes = {header.getCla(), header.getIns(), header.getP1(), header.getP2()};
        byte[] expected = CryptoUtils.truncateMac(sessionKeys.macKey().cmac(ByteUtils2.concat(headerBytes, cryptogram)));
        if (!MessageDigest.isEqual(expected, mac)) {
            throw ErrorFactory.secureMessagingIncorrect("MAC of the secured command does not verify");
        }
        return cryptogram.length == 0 ? cryptogram : encryptionKey().decrypt(cryptogram, zeroIv(), true);
    }

    /** The data of a response to a secured command: encrypted and MACed with the status word. */
    public byte[] protect(byte[] data, StatusWord status) {
        byte[] cryptogram = data.length == 0 ? data : encryptionKey().encrypt(data, zeroIv(), true);
        byte[] mac = CryptoUtils.truncateMac(sessionKeys.macKey().cmac(ByteUtils2.concat(cryptogram, status.toBytes())));
        return ByteUtils2.concat(cryptogram, mac);
    }

    /** Application data sent over the secure channel: encrypted under the session keys, with its CMAC. */
    public byte[] encrypt(byte[] data) {
        byte[] cryptogram = encryptionKey().encrypt(data, zeroIv(), true);
        return ByteUtils2.concat(cryptogram, CryptoUtils.truncateMac(sessionKeys.macKey().cmac(cryptogram)));
    }

    /** Application data received over the secure channel, checked and decrypted. */
    public byte[] decrypt(byte[] data) {
        if (data.length < CryptoUtils.MAC_LENGTH) {
            throw ErrorFactory.secureMessagingObjectMissing("no MAC in the secured data");
        }
        byte[] cryptogram = Arrays.copyOf(data, data.length - CryptoUtils.MAC_LENGTH);
        byte[] mac = Arrays.copyOfRange(data, cryptogram.length, data.length);
        if (!MessageDigest.isEqual(CryptoUtils.truncateMac(sessionKeys.macKey().cmac(cryptogram)), mac)) {
            throw ErrorFactory.secureMessagingIncorrect("MAC of the secured data does not verify");
        }
        return encryptionKey().decrypt(cryptogram, zeroIv(), true);
    }

    /** The public keys of the session's key agreement: a keyset authentication has none. */
    public SafeOptional<SeosSecureSession.PublicKeyPair> getOptionalResult() {
        return SafeOptional.empty();
    }

    private SymmetricKey encryptionKey() {
        return sessionKeys.encryptionKey();
    }

    private byte[] zeroIv() {
        return new byte[encryptionKey().algorithm().blockSize()];
    }

    /** The secure-messaging policy set on the session (bit 8 of the flags: secure messaging required). */
    public static final class Channel {
        private final byte flags;
        private final byte keyReference;

        Channel(byte flags, byte keyReference) {
            this.flags = flags;
            this.keyReference = keyReference;
        }

        public Channel getFlags() {
            return this;
        }

        public boolean isSecureMessagingRequired() {
            return (flags & SECURE_MESSAGING_REQUIRED) != 0;
        }

        public byte getKeyReference() {
            return keyReference;
        }
    }
}
