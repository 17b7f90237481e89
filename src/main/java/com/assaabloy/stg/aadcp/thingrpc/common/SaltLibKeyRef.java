/*
 * Lets a saltchannel KeyPair be used wherever a ThingRpcKeyRef is expected. Its factories build
 * signing key pairs either from scratch or from a secret key. The secret and public parts live in
 * the KeyPair superclass and are read by SaltLibCryptoLib when signing.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.assaabloy.stg.aadcp.thingrpc.common.cut.Hex;

import saltchannel.CryptoLib;
import saltchannel.util.KeyPair;

public class SaltLibKeyRef extends KeyPair implements ThingRpcKeyRef {
    /**
     * Takes the secret and public keys of an existing pair.
     */
    public SaltLibKeyRef(KeyPair kp) {
        super(kp.sec(), kp.pub());
    }

    public SaltLibKeyRef(byte[] sec, byte[] pub) {
        super(sec, pub);
    }

    public static SaltLibKeyRef fromHex(String secHex, String pubHex) {
        return new SaltLibKeyRef(KeyPair.fromHex(secHex, pubHex));
    }

    /**
     * @return a new signing key pair
     */
    public static SaltLibKeyRef create() {
        return new SaltLibKeyRef(CryptoLib.createSigKeys(CryptoLib.createSecureRand()));
    }

    /**
     * @param secHexStr hex string of secret key
     * @return key with parsed secret key
     */
    public static SaltLibKeyRef createSigKeysFromSec(String secHexStr) {
        // The public half is derived from the given secret key by CryptoLib.
        return new SaltLibKeyRef(CryptoLib.createSigKeysFromSec(Hex.toBytes(secHexStr)));
    }
    public static SaltLibKeyRef createSigKeysFromSec(byte[] sec) {
        return new SaltLibKeyRef(CryptoLib.createSigKeysFromSec(sec));
    }
}
