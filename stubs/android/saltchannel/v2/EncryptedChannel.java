/*
 * Stand-in for the Salt Channel library (saltchannel), which no registry serves: written for this
 * project from the calls that com.assaabloy.stg makes, on Bouncy Castle's Ed25519, X25519 and
 * ChaCha20-Poly1305. The channel after the handshake: each message is sealed with
 * ChaCha20-Poly1305 under the session key; the client sends under odd nonces 1, 3, 5..., the server
 * under even ones 2, 4, 6..., so a replayed, reordered or forged message fails to open.
 */
package saltchannel.v2;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.ChaCha20Poly1305;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

import saltchannel.BadPeer;
import saltchannel.ByteChannel;

public class EncryptedChannel implements ByteChannel {
    private final ByteChannel clear;
    private final byte[] key;
    private long sendNonce;
    private long receiveNonce;

    public EncryptedChannel(ByteChannel clear, byte[] key, boolean isClient) {
        this.clear = clear;
        this.key = key.clone();
        this.sendNonce = isClient ? 1 : 2;
        this.receiveNonce = isClient ? 2 : 1;
    }

    @Override
    public byte[] read() {
        byte[] sealed = clear.read();
        synchronized (this) {
            byte[] message = crypt(false, receiveNonce, sealed);
            receiveNonce += 2;
            return message;
        }
    }

    @Override
    public synchronized void write(boolean isLast, byte[]... messages) {
        byte[][] sealed = new byte[messages.length][];
        for (int i = 0; i < messages.length; i++) {
            sealed[i] = crypt(true, sendNonce, messages[i]);
            sendNonce += 2;
        }
        clear.write(isLast, sealed);
    }

    private byte[] crypt(boolean encrypt, long nonce, byte[] input) {
        byte[] nonceBytes = new byte[12];
        for (int i = 0; i < 8; i++) {
            nonceBytes[i] = (byte) (nonce >>> 8 * i);
        }
        ChaCha20Poly1305 cipher = new ChaCha20Poly1305();
        cipher.init(encrypt, new AEADParameters(new KeyParameter(key), 128, nonceBytes));
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        try {
            cipher.doFinal(output, length);
        } catch (InvalidCipherTextException e) {
            throw new BadPeer("message does not open: " + e.getMessage());
        }
        return output;
    }
}
