package com.assaabloy.stg.aadcp.thingrpc.deleg;

import com.assaabloy.stg.aadcp.thingrpc.common.Util;

/**
 * A BoundDelegation is a {@link Delegation} and the public key of the Thing that received the delegation.
 * A list of BoundDelegations constitutes a DelegationChain.
 *
 */
public class BoundDelegation {
    /**
     * The key bound here is treated as the requestor when checking this step.
     */
    private final Delegation deleg;
    private final byte[] publicKey;


    public BoundDelegation(Delegation deleg, byte[] key) {
        this.deleg = deleg;
        // The key is copied, so later changes to the caller's array do not affect the binding.
        this.publicKey = Util.copy(key);
    }


    /**
     * @return the {@link Delegation}
     */
    public Delegation deleg() {
        return deleg;
    }

    /**
     * Tells if this bound delegation is valid
     * @param name the requested permission name
     * @param timestamp a timestamp representing the point in time the check is done
     * @return true if this delegation is a valid step at the given timestamp
     */
    public boolean isDelegated(String name, int timestamp) {
        // Passes the bound key, not the delegation's 'fr', as the requestor.
        return deleg.isDelegated(publicKey, name, timestamp);
    }
}
