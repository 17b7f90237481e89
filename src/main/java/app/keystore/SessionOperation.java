package app.keystore;

import com.assaabloy.mobilekeys.api.securesession.SeosSecureSession;

/** An operation a secure session runs on an open card session through {@link SessionCodec#executeOperation}. */
public abstract class SessionOperation<T> {
    private final byte[] data;

    SessionOperation(byte[] data) {
        this.data = data.clone();
    }

    public byte[] toBytes() {
        return data.clone();
    }

    /** Application data to send: encrypted and MACed under the session keys. */
    public static final class PlainEnvelope extends SessionOperation<byte[]> {
        public PlainEnvelope(byte[] data) {
            super(data);
        }
    }

    /** Application data received: checked and decrypted under the session keys. */
    public static final class EncryptedEnvelope extends SessionOperation<byte[]> {
        public EncryptedEnvelope(byte[] data) {
            super(data);
        }
    }

    /** The public keys of the session's key agreement, when it had one. */
    public static final class ResultEnvelope extends SessionOperation<SeosSecureSession.PublicKeyPair> {
        public ResultEnvelope() {
            super(new byte[0]);
        }
    }

    public static final class CloseEnvelope extends SessionOperation<SessionSummary> {
        public CloseEnvelope() {
            super(new byte[0]);
        }
    }
}
