/*
 * Builds, extends and verifies a chain of signed delegations kept as raw byte arrays, each element
 * being a signature followed by a serialized delegation. The first element's signature covers just
 * its delegation bytes; every later one covers the previous element's signature followed by its
 * own delegation bytes, which links each step to the one before. createSignedChain and redelegate
 * sign a new element with a key pair whose public key must equal the delegation's from. They then
 * run verifySigntures over the whole chain before returning it. Jackson writes the version under A
 * and the elements under ch, and reads them back through Builder.
 */
package com.assaabloy.stg.aadcp.thingrpc.deleg;

import com.assaabloy.stg.aadcp.thingrpc.common.BadKeyRefException;
import com.assaabloy.stg.aadcp.thingrpc.common.BadSignatureException;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcCryptoLib;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcKeyRef;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.ByteArrays;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonPropertyOrder({"A", "ch"})
@JsonDeserialize(builder = SignedChain.Builder.class)
public final class SignedChain implements ThingRpcSerializable {

    // Copies the list, so later additions to the builder's list do not reach this chain.
    SignedChain(List<byte[]> chain) {
        this.chain = new ArrayList<>(chain);
    }

    // Elements are kept as given; no copy of the byte arrays is made here or in getRaw.
    private final ArrayList<byte[]> chain;
    public static final String VERSION = "v2";

    // Rejects a key pair whose public key differs from the delegation's from before signing, then
    // runs verifySigntures on the new one-element chain before returning it.
    public static <T extends ThingRpcKeyRef> SignedChain createSignedChain(
            T keyPair, Delegation delegation, ThingRpcCryptoLib<T> cryptoLib, ThingRpcDomainSerializer serializer)
            throws BadKeyRefException, BadSignatureException {

        if (!Arrays.equals(cryptoLib.getPublicKey(keyPair), delegation.getFrom())) {
            throw new IllegalArgumentException("key pair pub key and delegation from do not match");
        }

        SignedChain sc = SignedChain.builder()
                .add(signAndAddFirstDelegation(keyPair, delegation, cryptoLib, serializer))
                .build();

        return sc.verifySigntures(cryptoLib, serializer);
    }


    @JsonProperty("ch")
    public List<byte[]> getChain() {
        // A new list holding the same array references: the chain's membership can't be changed
        // through it, but the element bytes can.
        return new ArrayList<>(this.chain);
    }

    public int size() {
        return this.chain.size();
    }

    @JsonIgnore
    public byte[] getRaw(int index) {
        return this.chain.get(index);
    }

    // The signature size doubles as the offset of the delegation bytes, which holds for every
    // element because each one stores its own signature directly before its delegation.
    public <T extends ThingRpcKeyRef> Delegation getDelegation(int index, ThingRpcCryptoLib<T> cryptoLib, ThingRpcDomainSerializer serializer) {

        return DelegationUtil.getDelegationFromChainElement(getRaw(index), cryptoLib.getSignatureSizeBytes(), serializer);
    }

    @Override
    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        if (aThat == null || getClass() != aThat.getClass()) return false;
        SignedChain signedChain = (SignedChain) aThat;
        if (this.chain.size() != signedChain.chain.size()) {
            return false;
        }
        for (int i = 0; i < this.chain.size(); i++) {
            if (!Arrays.equals(this.chain.get(i), signedChain.chain.get(i))) {
                return false;
            }
        }
        return true;
    }

    // Folds element content hashes in order, consistent with the element-wise content comparison
    // in equals.
    @Override
    public int hashCode() {
        int result = 7;
        for (byte[] anArray : this.chain) {
            result = 31 * result + Arrays.hashCode(anArray);
        }
        return result;
    }

    // The new delegation must start where the chain ends, meaning its from equals the last
    // element's to, and it must be signed by that from key. The result is a new chain while this
    // one keeps its elements, and the whole new chain is verified again before return.
    public <T extends ThingRpcKeyRef> SignedChain redelegate(
            T keyPair, Delegation delegation, ThingRpcCryptoLib<T> cryptoLib, ThingRpcDomainSerializer serializer)
            throws BadKeyRefException, BadSignatureException {

        if (!Arrays.equals(getDelegation(this.chain.size() - 1, cryptoLib, serializer).getTo(), delegation.getFrom())) {
            throw new IllegalArgumentException("'to' pub key in last delegation do not match 'from' pub key in delegation");
        }

        if (!Arrays.equals(cryptoLib.getPublicKey(keyPair), delegation.getFrom())) {
            throw new IllegalArgumentException("key pair pub key and delegation from do not match");
        }
        SignedChain sc = SignedChain.builder()
                .withCh(signAndAddRedelegation(this, keyPair, delegation, cryptoLib, serializer))
                .build();
        return sc.verifySigntures(cryptoLib, serializer);
    }


    private static <T extends ThingRpcKeyRef> List<byte[]> signAndAddRedelegation(
            SignedChain partialSignedChain, T keyPair, Delegation delegation,
            ThingRpcCryptoLib<T> cryptoLib, ThingRpcDomainSerializer serializer) {

        // Starts from the existing element references; exactly one new element is appended below.
        List<byte[]> resultSigantureAndDelegationChain = new ArrayList<>(partialSignedChain.chain.size() + 1);
        resultSigantureAndDelegationChain.addAll(partialSignedChain.chain);

        byte[] lastSignedVal = resultSigantureAndDelegationChain.get(resultSigantureAndDelegationChain.size() - 1);

        // signature of the last chain element, signed together with the new
        // delegation to link it to the chain
        byte[] previousSignature = DelegationUtil.getSignature(lastSignedVal, cryptoLib.getSignatureSizeBytes()).getBytes();

        byte[] delegationBytes = serializer.toBytes(delegation);

        // Signing the previous signature together with the delegation bytes ties the new element
        // to the one before. Only the new signature and the delegation are stored, and
        // getLogicalRaw rebuilds the signed bytes from both elements when verifying.
        byte[] signature =
                cryptoLib.sign(
                        ByteArrays.concat(previousSignature, delegationBytes),
                        keyPair);

        byte[] delegationSignitureBytes = ByteArrays.concat(signature, delegationBytes);

        resultSigantureAndDelegationChain.add(delegationSignitureBytes);

        return resultSigantureAndDelegationChain;
    }

    private static <T extends ThingRpcKeyRef> byte[] signAndAddFirstDelegation(
            T keyPair, Delegation delegation,
            ThingRpcCryptoLib<T> cryptoLib, ThingRpcDomainSerializer serializer) {

        byte[] delegationBytes = serializer.toBytes(delegation);

        // The first element has no predecessor, so only its delegation bytes are signed.
        byte[] signature = cryptoLib.sign(delegationBytes, keyPair);
        return ByteArrays.concat(signature, delegationBytes);
    }

    // Checks each element's signature and that each delegation's from equals the previous
    // delegation's to, stopping with an exception at the first mismatch. On success it returns
    // this same chain; an empty chain passes without any check.
    public <T extends ThingRpcKeyRef> SignedChain verifySigntures(
            ThingRpcCryptoLib<T> cryptoLib, ThingRpcDomainSerializer serializer)
            throws BadSignatureException {
        final int signatureLength = cryptoLib.getSignatureSizeBytes();

        int i;

        int msgOffset = signatureLength;

        byte[] previousTo = null;

        for (i = 0; i < chain.size(); i++) {

            // With 64-byte signatures and i = 2, this yields sig2, sig1 and delegation2, so
            // openSigned verifies sig2 over sig1 plus delegation2 and decodes the delegation from
            // offset 128.
            byte[] partialPreviousSignaturedDelegation = getLogicalRaw(i, signatureLength);

            Delegation delegation = DelegationUtil.openSigned(partialPreviousSignaturedDelegation, msgOffset, cryptoLib, serializer);

            // previousTo is only read for i > 0, after the first pass has set it.
            if (i > 0 && !Arrays.equals(previousTo, delegation.getFrom())) {
                throw new IllegalArgumentException("'to' pub key in delegation " + (i - 1)
                        + " does not match 'from' pub key in delegation " + i);
            }
            previousTo = delegation.getTo();

            if (i == 0) {
                // after the first delegation element, the rest will
                // contain: signature:prev-signature:delegation
                // ..i.e. double signature size.
                // Thus when unwrapping to get the back delegation to
                // get a "from" pub key, the msg offset must shift
                // also!
                msgOffset = 2 * signatureLength;
            }

        }

        return this;
    }

    /**
     * @param index           chain index where 0 is first
     * @param signatureLength length of used signature size
     * @return byte array of signature to verify followed by an intermediate
     * delegation part
     */
    private byte[] getLogicalRaw(int index, int signatureLength) {

        if (index == 0) {

            return getRaw(0);

        } else {

            byte[] prevSignature = DelegationUtil.getSignatureBytes(getRaw(index - 1), signatureLength);

            byte[] signature = DelegationUtil.getSignatureBytes(getRaw(index), signatureLength);
            byte[] del = DelegationUtil.getDelegationBytes(getRaw(index), signatureLength);

            // The current signature goes first so openSigned finds it at offset 0, followed by
            // exactly the bytes that were signed when this element was appended.
            return ByteArrays.concat(ByteArrays.concat(signature, prevSignature), del);
        }
    }


    public static Builder builder() {
        return new Builder();
    }


    // Always the class constant; Builder.withA ignores the value read from JSON, so a deserialized
    // chain reports VERSION whatever its A field held.
    @JsonProperty("A")
    public String getA() {
        return VERSION;
    }


    @JsonPOJOBuilder
    public static class Builder {
        final List<byte[]> chain = new ArrayList<>();

        Builder() {
        }

        public Builder add(byte[] chainElement) {
            this.chain.add(chainElement);
            return this;
        }

        /**
         * Same effect as add: appends one element to the list.
         */
        public Builder withChain(byte[] data) {
            this.chain.add(data);
            return this;
        }

        public Builder withCh(List<byte[]> data) {
            this.chain.addAll(data);
            return this;
        }

        public SignedChain build() {
            return new SignedChain(this.chain);
        }

        @JsonProperty("A")
        public Builder withA(String version) {

            return this;
        }
    }

}
