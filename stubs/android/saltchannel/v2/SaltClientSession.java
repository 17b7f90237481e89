/*
 * Stand-in for the Salt Channel library (saltchannel), which no registry serves: written for this
 * project from the calls that com.assaabloy.stg makes, on Bouncy Castle's Ed25519, X25519 and
 * ChaCha20-Poly1305. The client side of the handshake (see Handshake).
 */
package saltchannel.v2;

import java.util.Arrays;

import saltchannel.BadPeer;
import saltchannel.ByteChannel;
import saltchannel.CryptoLib;
import saltchannel.NoSuchServerException;
import saltchannel.util.KeyPair;
import saltchannel.util.Rand;

public class SaltClientSession {
    private final KeyPair sigKeys;
    private final ByteChannel clear;
    private byte[] wantedServer;
    private KeyPair encKeys;
    private ByteChannel channel;
    private byte[] serverSigKey;

    public SaltClientSession(KeyPair sigKeys, ByteChannel clear) {
        this.sigKeys = sigKeys;
        this.clear = clear;
    }

    /** The server's signing key that the handshake must meet; null for any server. */
    public void setWantedServer(byte[] serverSigPub) {
        this.wantedServer = serverSigPub == null ? null : serverSigPub.clone();
    }

    public void setEncKeyPair(Rand rand) {
        this.encKeys = CryptoLib.createEncKeys(rand);
    }

    /**
     * @throws NoSuchServerException if the server is not the wanted one
     * @throws BadPeer if the server breaks the handshake or its proof does not verify
     */
    public void handshake() {
        if (encKeys == null) {
            setEncKeyPair(CryptoLib.createSecureRand());
        }
        byte[] m1 = Handshake.concat(Handshake.PROTOCOL, encKeys.pub());
        if (wantedServer != null) {
            m1 = Handshake.concat(m1, wantedServer);
        }
        clear.write(false, m1);
        byte[] m2 = clear.read();
        if (m2.length == 1 + Handshake.KEY_SIZE && m2[0] == Handshake.NO_SUCH_SERVER) {
            throw new NoSuchServerException("the server does not hold the wanted key");
        }
        if (m2.length != 1 + Handshake.KEY_SIZE || m2[0] != Handshake.OK) {
            throw new BadPeer("bad handshake message M2");
        }
        byte[] serverEncPub = Arrays.copyOfRange(m2, 1, m2.length);
        byte[] hash = Handshake.sha256(m1, m2);
        EncryptedChannel sealed = new EncryptedChannel(clear,
                Handshake.sessionKey(encKeys, serverEncPub, encKeys.pub(), serverEncPub), true);
        byte[] serverKey = Handshake.checkProof(sealed.read(), Handshake.SERVER_LABEL, hash);
        if (wantedServer != null && !Arrays.equals(wantedServer, serverKey)) {
            throw new NoSuchServerException("the server proved another key");
        }
        sealed.write(false, Handshake.proof(sigKeys, Handshake.CLIENT_LABEL, hash));
        this.serverSigKey = serverKey;
        this.channel = sealed;
    }

    /** @return the encrypted channel, after handshake() */
    public ByteChannel getChannel() {
        return channel;
    }

    /** @return the server's signing public key, after handshake() */
    public byte[] getServerSigKey() {
        return serverSigKey == null ? null : serverSigKey.clone();
    }
}
