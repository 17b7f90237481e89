/*
 * Pairs a key reference with a list of signed delegation chains that grows through addChain.
 * chains() returns a new list each time, so changes to it do not reach the stored chains.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcKeyRef;
import com.assaabloy.stg.aadcp.thingrpc.deleg.SignedChain;

import java.util.ArrayList;
import java.util.List;

public class ClientCredential<T extends ThingRpcKeyRef> {

    private final T keyPair;
    private final List<SignedChain> chains;

    public ClientCredential(T keyPair) {
        this.keyPair = keyPair;
        this.chains = new ArrayList<>();
    }

    public void addChain(SignedChain chain) {
        chains.add(chain);
    }

    public T keyPair() {
        return keyPair;
    }

    public List<SignedChain> chains() {
        return new ArrayList<>(chains);
    }

}
