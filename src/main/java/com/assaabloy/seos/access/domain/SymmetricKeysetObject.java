package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;

import java.util.List;

/** A keyset of symmetric keys (authentication, privacy or shared secret). */
public abstract class SymmetricKeysetObject<F extends KeysetFlags> extends KeysetObject<F> {
    private AlgorithmInfo algorithmInfo;

    protected SymmetricKeysetObject(KeyNumber keyNumber, F keyFlags) {
        super(keyNumber, keyFlags);
    }

    /** Records where the keyset was written (ADF, diversifier, counter: not kept) and with which algorithms. */
    protected void writtenTo(Oid oid, Diversifier diversifier, EncryptionAlgorithm encryptionAlgorithm,
                             HashAlgorithm hashAlgorithm, int counter) {
        this.algorithmInfo = new AlgorithmInfo(encryptionAlgorithm, hashAlgorithm);
    }

    public AlgorithmInfo algorithmInfo() {
        return algorithmInfo;
    }

    /** The keyset's keys, usable with the given algorithm. */
    public abstract List<SymmetricKey> keys(EncryptionAlgorithm encryptionAlgorithm);
}
