package com.assaabloy.stg.aadcp.thingrpc.deleg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.stg.aadcp.thingrpc.common.BadSignatureException;
import com.assaabloy.stg.aadcp.thingrpc.common.BinsonSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.CBORSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.p256.P256CryptoLib;
import com.assaabloy.stg.aadcp.thingrpc.common.p256.P256CryptoLibProvider;
import com.assaabloy.stg.aadcp.thingrpc.common.p256.P256KeyRef;
import com.assaabloy.stg.aadcp.thingrpc.common.storage.DirDataStorage;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Delegation chains (create, redelegate, verify, authorize) with P-256 keys, and the Binson
 * serializer and file storage that carry them.
 */
public class DelegationTest {

    private final ThingRpcDomainSerializer serializer = CBORSerializer.instance();
    private final P256CryptoLib cryptoLib = (P256CryptoLib) P256CryptoLibProvider.init().cryptoLib();
    private final byte[] thing = {7, 7, 7};
    private final int now = DelegationUtil.toTimeInMinutes(System.currentTimeMillis());

    private Delegation delegation(P256KeyRef from, P256KeyRef to, int limit, TimeConstraint tc, String... permissions)
            throws Exception {
        GlobalPermissionSet.Builder set = GlobalPermissionSet.builder().thing(thing);
        for (String permission : permissions) {
            set.tp(permission);
        }
        return Delegation.builder().from(cryptoLib.getPublicKey(from)).to(cryptoLib.getPublicKey(to)).toName("to")
                .tc(tc).reDelegationLimit(limit).permissionSet(set.build()).build();
    }

    @Test
    public void redelegatedChainVerifiesAndAuthorizesWhatEveryStepGrants() throws Exception {
        P256KeyRef owner = new P256KeyRef(), admin = new P256KeyRef(), user = new P256KeyRef();
        SignedChain chain = SignedChain.createSignedChain(owner,
                delegation(owner, admin, 1, TimeConstraint.ALWAYS, "operate", "read"), cryptoLib, serializer)
                .redelegate(admin, delegation(admin, user, 0, TimeConstraint.ALWAYS, "operate", "owner"), cryptoLib, serializer);

        chain.verifySigntures(cryptoLib, serializer);
        DelegationChain delegations = DelegationChain.fromSignedChain(chain, thing, now, serializer);
        assertArrayEquals(cryptoLib.getPublicKey(owner), delegations.from());
        assertArrayEquals(cryptoLib.getPublicKey(user), delegations.to());
        assertTrue(delegations.isAuthorized("operate", now));
        assertFalse(delegations.isAuthorized("read", now));
        assertFalse(delegations.isAuthorized("owner", now));

        byte[] last = chain.getRaw(1);
        last[last.length - 1] ^= 1;
        try {
            chain.verifySigntures(cryptoLib, serializer);
            fail("a changed delegation verified");
        } catch (BadSignatureException | RuntimeException expected) {
            // the second signature no longer covers the element
        }
    }

    @Test
    public void expiredTimeConstraintAuthorizesNothing() throws Exception {
        P256KeyRef owner = new P256KeyRef(), user = new P256KeyRef();
        int until = new MyTimeResolver().resolve("2019-01-01");
        assertEquals(1546300800000L / 60_000, until);
        SignedChain chain = SignedChain.createSignedChain(owner,
                delegation(owner, user, 0, TimeConstraint.createUntil(until), "operate"), cryptoLib, serializer);
        DelegationChain delegations = DelegationChain.fromSignedChain(chain, thing, now, serializer);
        assertTrue(delegations.isAuthorized("operate", until - 1));
        assertFalse(delegations.isAuthorized("operate", now));
    }

    @Test
    public void binsonSerializerCarriesChainsAndDataStorageKeepsThem() throws Exception {
        P256KeyRef owner = new P256KeyRef(), user = new P256KeyRef();
        Delegation delegation = delegation(owner, user, 2, TimeConstraint.ALWAYS, "read");
        ThingRpcDomainSerializer binson = BinsonSerializer.instance();
        Delegation decoded = binson.fromBytes(binson.toBytes(delegation), Delegation.class);
        assertArrayEquals(delegation.getTo(), decoded.getTo());
        assertTrue(decoded.getPermissionSet().contains(thing, "read"));
        assertEquals(2, decoded.getReDelegationLimit()[0]);

        SignedChain chain = SignedChain.createSignedChain(owner, delegation, cryptoLib, serializer);
        DirDataStorage storage = new DirDataStorage(Files.createTempDirectory("chains").toFile());
        storage.store("chain", binson.toBytes(chain));
        assertEquals(List.of("chain"), storage.getNames());
        assertEquals(chain, binson.fromBytes(storage.load("chain"), SignedChain.class));
        storage.remove("chain");
        assertEquals(null, storage.load("chain"));
    }
}
