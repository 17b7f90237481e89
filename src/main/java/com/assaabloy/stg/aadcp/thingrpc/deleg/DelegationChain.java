package com.assaabloy.stg.aadcp.thingrpc.deleg;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DelegationChain {

    /**
     * Signature size of both signing libraries (Ed25519 and P-256 r|s).
     */
    private static final int SIGNATURE_SIZE_BYTES = 64;

    /**
     * Index 0 holds the requestor's delegation and the last index the target thing's. Each 'to'
     * equals the next 'fr'.
     */
    private final BoundDelegation[] chain;

    DelegationChain(List<BoundDelegation> list) {
        this.chain = list.toArray(new BoundDelegation[] {});
    }

    /**
     * Retrieves the requestor supposed to perform an operation
     *
     * @return the requestor public key
     */
    public byte[] from() {
        // Throws ArrayIndexOutOfBoundsException on an empty chain, and so does to().
        return chain[0].deleg().getFrom();
    }

    /**
     * Retrieves the thing on which the operation is supposed to be performed
     *
     * @return the thing public key
     */
    public byte[] to() {
        return chain[chain.length - 1].deleg().getTo();
    }

    /**
     * @return the number of delegation steps
     */
    public int size() {
        return chain.length;
    }

    /**
     * @param i
     *            the step index
     * @return the {@link Delegation} at step i
     */
    public Delegation getDelegation(int i) {
        return chain[i].deleg();
    }

    /**
     * Retrieves the 're-delegation limit' that remains after following every
     * step of this chain. For an empty delegation chain, 15 is returned since
     * there is no restriction.
     *
     * @return a number in the range (0 <= k <= 15)
     */
    @SuppressWarnings("WeakerAccess")
    public int getReDelegationLimit() {
        // Each step uses up one level, then the step's own limit can lower it further. For limits
        // [3, 5, 0]: 3, then min(2, 5) = 2, then min(1, 0) = 0.
        if (chain.length > 0) {
            int remaining = chain[0].deleg().getReDelegationLimit()[0];
            for (int i = 1; i < chain.length; i++) {
                Delegation deleg = chain[i].deleg();
                remaining--;
                if (remaining < 0) {
                    // This one was restricting us massively!
                    remaining = 0;
                    // Chains built through Builder already fail validation here, so this clamp is
                    // reached only for chains created through the constructor.
                    break;
                }
                remaining = Math.min(remaining, deleg.getReDelegationLimit()[0]);
            }
            return remaining;
        } else {
            return Delegation.MAX_REDELEGATION_STEPS;
        }
    }

    public TimeConstraint getIntersectedMainIntervals() {
        List<TimeConstraint> list = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            Delegation deleg = chain[i].deleg();
            TimeConstraint tc = deleg.getTimeConstraint();
            list.add(tc);
        }

        return TimeConstraint.intersectMainInterval(list);
    }

    /**
     * Verifies that every {@link BoundDelegation} of this chain, each bound to a
     * specific public key, permits the operation at the given time.
     *
     * @param name
     *            the name under which the operation is supposed to be performed
     * @param timestamp
     *            the time at when the operation
     * @return true if every step of this chain permits a 'name' operation
     */
    public boolean isAuthorized(String name, int timestamp) {
        // Starts with no outer depth limit, so only the chain's own limits apply.
        return isAuthorized(name, timestamp, Integer.MAX_VALUE);
    }

    /**
     * Verifies that every {@link BoundDelegation} of this chain, each bound to a
     * specific public key, permits the operation at the given time.
     *
     * @param name
     *            the name under which the operation is supposed to be performed
     * @param timestamp
     *            the time at when the operation
     * @param remainingDepth
     *            the remaining (re)delegation depth for the request
     * @return true if every step of this chain permits a 'name' operation
     *         within the remaining depth
     */
    public boolean isAuthorized(String name, int timestamp, int remainingDepth) {
        // An empty chain authorizes everything, because the loop never runs.
        for (BoundDelegation entry : chain) {
            if (!entry.isDelegated(name, timestamp)) {
                return false;
            }
            // Each step uses one level before its own limit applies. A step with limit 0 lets no
            // further step pass, since the next decrement goes below zero.
            remainingDepth--;
            if (remainingDepth < 0) {
                // Restricting redelegation
                return false;
            }
            int depthReducer = entry.deleg().getReDelegationLimit()[0];
            remainingDepth = Math.min(remainingDepth, depthReducer);
        }

        return true;
    }

    /**
     * @param signedChain
     *            the SignedChain object
     * @param publicKey
     *            the public key each delegation is bound to
     * @param timestamp
     *            not used: each element is read as a 64-byte signature followed by its delegation
     * @param serializer
     *            the serializer used to read the chain elements
     * @return a DelegationChain object for the SignedChain
     */
    public static DelegationChain fromSignedChain(SignedChain signedChain, byte[] publicKey, int timestamp, ThingRpcDomainSerializer serializer) {
        // Every element is bound to the same publicKey. Chain validation runs in build() and
        // throws IllegalStateException.
        Builder builder = DelegationChain.builder();
        for (int i = 0; i < signedChain.size(); i++) {
            Delegation deleg = DelegationUtil.getDelegationFromChainElement(signedChain.getRaw(i), SIGNATURE_SIZE_BYTES, serializer);
            BoundDelegation bound = new BoundDelegation(deleg, publicKey);
            builder.addBoundDelegation(bound);
        }

        return builder.build();
    }

    /**
     * Verifies that the delegation chain is valid. Validation includes
     * verifications that:
     * <ul>
     * <li>All {@link Delegation}'s are set (not null)</li>
     * <li>The re-delegation limit is not violated at any step</li>
     * <li>At each interval mark 'to' and 'fr' byte arrays match</li>
     * </ul>
     */
    private void checkChainValidity() {
        for (BoundDelegation bound : chain) {
            if (bound.deleg() == null) {
                throw new IllegalStateException("link is null");
            }
        }

        // Checks that 'to' and 'fr' matches
        {
            if (chain.length > 0) {
                Delegation previousLink = chain[0].deleg();
                for (int i = 1; i < chain.length; ++i) {
                    Delegation currentLink = chain[i].deleg();

                    // Links are compared by content; getTo and getFrom return arrays.
                    if (!Arrays.equals(previousLink.getTo(), currentLink.getFrom())) {
                        throw new IllegalStateException("bad chain, " + i + ", 'to' of " + (i - 1) + " does not match 'fr' of the next link");
                    }
                    previousLink = currentLink;
                }
            }
        }

        // Checks that the re-delegation limit is not violated at any point
        {
            if (chain.length > 0) {
                // Same arithmetic as getReDelegationLimit, but a violation throws here instead of
                // clamping to 0.
                int remaining = chain[0].deleg().getReDelegationLimit()[0];
                for (int i = 1; i < chain.length; i++) {
                    Delegation deleg = chain[i].deleg();
                    remaining--;
                    if (remaining < 0) {
                        // This one was restricting us massively!
                        throw new IllegalStateException("re-delegation limit violated");
                    }
                    remaining = Math.min(remaining, deleg.getReDelegationLimit()[0]);
                }
            }
        }
    }

    //================================ STATIC PART BELOW =============================================

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A DelegationChain is created using one of these builders
     *
     */
    public static class Builder {
        private final List<BoundDelegation> boundDelegations = new ArrayList<>();

        Builder() {
        }

        public Builder addBoundDelegation(BoundDelegation boundDelegation) {
            this.boundDelegations.add(boundDelegation);
            return this;
        }

        public DelegationChain build() {
            // The constructor copies the list into an array, so later additions to this builder do
            // not change the built chain.
            DelegationChain delegationChain = new DelegationChain(boundDelegations);
            delegationChain.checkChainValidity();

            return delegationChain;
        }
    }
}
