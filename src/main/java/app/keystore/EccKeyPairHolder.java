/*
 * Pairs an ECC public key with its private key, storing both exactly as given and returning them
 * from the overridden EccKeyPairImpl getters; neither key is checked.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccKeyPairImpl;
import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EccPublicKey;

/**
 * Holds a private and public ECC key.
 */

public class EccKeyPairHolder  extends EccKeyPairImpl {

    private final EccPrivateKey privateKey;
    private final EccPublicKey publicKey;
    public EccKeyPairHolder (final EccPublicKey eccPublicKey, final EccPrivateKey eccPrivateKey){
        super();
        this.publicKey = eccPublicKey;
        this.privateKey = eccPrivateKey;
    }

    @Override
    public EccPrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public EccPublicKey getPublicKey() {
        return publicKey;
    }
}
