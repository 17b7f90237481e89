/*
 * Static helpers that take apart signed delegation byte arrays and convert millisecond times to
 * whole minutes. Each array is laid out as a fixed-size signature prefix followed by further
 * bytes. openSigned splits the signature from the signed bytes, decodes the delegation with the
 * serializer and checks the signature against that delegation's own from key. The other helpers
 * slice either the prefix or the remainder of one chain element, each first rejecting an array
 * shorter than the given offset.
 */
package com.assaabloy.stg.aadcp.thingrpc.deleg;

import com.assaabloy.stg.aadcp.thingrpc.common.BadSignatureException;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcCryptoLib;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcKeyRef;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.ByteArrays;

import java.util.Arrays;

public class DelegationUtil {

    private DelegationUtil() {
    }

    /**
     * Prefix of every length error here; the actual array length is appended after it.
     */
    private static String SIGNED_MSG_TOO_SHORT = "signedMessage too short, ";

    /**
     * The signature covers everything after the first signature-size bytes, while only the bytes
     * from msgOffset on are decoded. With msgOffset equal to the signature size the two ranges are
     * the same. With twice that size, as for later elements of a signed chain, the signed range
     * also holds the earlier signature that precedes the delegation. An msgOffset past the end
     * makes Arrays.copyOfRange throw.
     */
    public static <T extends ThingRpcKeyRef> Delegation openSigned(byte[] signedDelegation, int msgOffset,
                                                                   ThingRpcCryptoLib<T> cryptoLib, ThingRpcDomainSerializer serializer) throws BadSignatureException {
        if (signedDelegation.length < cryptoLib.getSignatureSizeBytes()) {
            throw new IllegalArgumentException(SIGNED_MSG_TOO_SHORT + signedDelegation.length);
        }
        byte[] signature = Arrays.copyOfRange(signedDelegation, 0, cryptoLib.getSignatureSizeBytes());
        byte[] delegationBytes = Arrays.copyOfRange(signedDelegation, cryptoLib.getSignatureSizeBytes(), signedDelegation.length);

        byte[] payloadBody = Arrays.copyOfRange(signedDelegation, msgOffset, signedDelegation.length);
        Delegation delegation = serializer.fromBytes(payloadBody, Delegation.class);

        // Verification has to wait for decoding, because the key to check with is the decoded
        // delegation's from field.
        cryptoLib.verify(delegationBytes, signature, delegation.getFrom());
        return delegation;
    }

    /**
     * delegationOffset serves both as the signature length and as the start of the delegation
     * bytes; the decoded delegation is rebuilt with that signature attached.
     */
    public static Delegation getDelegationFromChainElement(byte[] oneElement, int delegationOffset, ThingRpcDomainSerializer serializer) {

        if (oneElement.length < delegationOffset) {
            throw new IllegalArgumentException(SIGNED_MSG_TOO_SHORT + oneElement.length);
        }
        SaltSignature signature = getSignature(oneElement, delegationOffset);
        return Delegation.builder(serializer.fromBytes(getDelegationBytes(oneElement, delegationOffset), Delegation.class))
                .withSignature(signature).build();
    }

    public static byte[] getDelegationBytes(byte[] partialPreviousSignaturedDelegation, int delegationOffset) {
        if (partialPreviousSignaturedDelegation.length < delegationOffset) {
            throw new IllegalArgumentException(SIGNED_MSG_TOO_SHORT + partialPreviousSignaturedDelegation.length);
        }
        return ByteArrays.range(partialPreviousSignaturedDelegation, delegationOffset, partialPreviousSignaturedDelegation.length);
    }

    /**
     * Copies exactly signatureLength leading bytes, so the size check inside createSaltSignature
     * always passes here.
     */
    public static SaltSignature getSignature(byte[] oneElement, int signatureLength) {
        if (oneElement.length < signatureLength) {
            throw new IllegalArgumentException(SIGNED_MSG_TOO_SHORT + oneElement.length);
        }
        byte[] rawSignature = new byte[signatureLength];
        System.arraycopy(oneElement, 0, rawSignature, 0, signatureLength);

        return SaltSignature.createSaltSignature(rawSignature, signatureLength);
    }

    public static byte[] getSignatureBytes(byte[] oneElement, int signatureLength) {
        if (oneElement.length < signatureLength) {
            throw new IllegalArgumentException(SIGNED_MSG_TOO_SHORT + oneElement.length);
        }
        return ByteArrays.range(oneElement, 0, signatureLength);
    }

    /**
     * Integer division truncates toward zero, so 119_999 ms gives 1 minute. Results above
     * Integer.MAX_VALUE or below zero become -1, but an input between -59_999 and -1 truncates to
     * 0 and is returned as 0.
     */
    public static int toTimeInMinutes(long millis) {
        long unsignedMinutes = millis / 60_000;
        return (int) (unsignedMinutes > Integer.MAX_VALUE
                || unsignedMinutes < 0
                ? -1 : unsignedMinutes);
    }

}
