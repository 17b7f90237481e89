/*
 * Declares one operation that turns a peer's encoded public key into shared-secret bytes.
 */
package app.keystore;

public interface SharedSecretDeriver {

    byte[] computeSharedSecret(byte[] ePCD);

}
