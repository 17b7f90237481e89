package com.assaabloy.stg.aadcp.thingrpc.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.stg.aadcp.thingrpc.common.CBORSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.ConType;
import com.assaabloy.stg.aadcp.thingrpc.common.SaltLibKeyRef;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetInfo;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetMyPermissions;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.Hex;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import saltchannel.NoSuchServerException;
import standin.lock.SaltLockServer;
import standin.lock.StandInLock;

/**
 * The core client's own jobs against the stand-in lock: SocketClient over the Salt Channel
 * handshake, batch calls, introspection and error replies.
 */
public class ClientSessionTest {

    private final ThingRpcDomainSerializer serializer = CBORSerializer.instance();
    private final SaltLibKeyRef client = SaltLibKeyRef.create();
    private final StandInLock lock = new StandInLock("Door 12", SaltLibKeyRef.create());

    private ClientSession start() {
        return ClientSession.builder(serializer).byteChannel(lock.connect(client.pub()))
                .thingPublicKey(lock.publicKey()).build().startWithNoDelegations();
    }

    @Test
    public void socketClientConnectsOverSaltChannelToTheVerifiedLock() throws Exception {
        try (SaltLockServer server = new SaltLockServer(lock)) {
            String address = "server=" + InetAddress.getLoopbackAddress().getHostAddress() + "&port=" + server.port();
            ClientSession session = SocketClient.connect(client, address + "&verify=" + Hex.create(lock.publicKey()), serializer);
            assertArrayEquals(lock.publicKey(), session.getPublicKeyOfThing());
            assertEquals("Door 12", session.getThingObject().call("getInfo").get(GetInfo.Response.class).name());
            session.close();
            assertFalse(session.isAlive());

            try {
                SocketClient.connect(client, address + "&verify=" + Hex.create(SaltLibKeyRef.create().pub()), serializer);
                fail("connected to a server with another key");
            } catch (NoSuchServerException expected) {
                // the lock does not hold the wanted key
            }
        }
    }

    @Test
    public void mockChannelCarriesASessionOverALengthFramedSocket() throws Exception {
        byte[] clientKey = new byte[64];
        byte[] lockKey = new byte[64];
        clientKey[0] = 1;
        lockKey[0] = 2;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MockChannel clientChannel = new MockChannel(clientKey, new Socket(server.getInetAddress(), server.getLocalPort()));
            MockChannel lockChannel = new MockChannel(lockKey, server.accept());
            clientChannel.write(false, clientKey);
            lockChannel.handShake();
            assertArrayEquals(lockKey, clientChannel.read());
            assertArrayEquals(clientKey, lockChannel.getPeerPubKey());

            lock.serve(lockChannel, lockChannel.getPeerPubKey());
            ClientSession session = ClientSession.builder(serializer).byteChannel(clientChannel)
                    .thingPublicKey(lock.publicKey()).build().startWithNoDelegations();
            assertEquals("Door 12", session.getThingObject().call("getInfo").get(GetInfo.Response.class).name());
            session.close();
        }
    }

    @Test
    public void multiCallSendsTheBatchAndReadsEachResult() {
        ClientSession session = start();
        MultiCall multiCall = MultiCall.builder()
                .add("Thing", "getInfo", null)
                .add("Session", "getMyPermissions", null)
                .add("lock", "unlock", null)
                .build();
        session.multi(multiCall);
        assertTrue(multiCall.get(0, GetInfo.Response.class).isUnclaimed());
        assertEquals("public", multiCall.get(1, GetMyPermissions.Response.class).getPermissions().get(0));
        try {
            multiCall.get(2, GetInfo.Response.class);
            fail("unlocked without permission");
        } catch (ReqException e) {
            assertEquals("AccessDenied", e.getType());
        }
        session.close();
    }

    @Test
    public void objectSpecListsConversationsFromMeta() {
        ClientSession session = start();
        ThingRpcObjectSpec spec = ThingRpcObjectSpec.createFromSession(session, "lock");
        assertEquals("lock", spec.name());
        ConSpec subscribe = spec.conSpecsSorted().get(2);
        assertEquals("subscribe", subscribe.name());
        assertEquals(ConType.EVENT, subscribe.type());
        assertEquals("operate", subscribe.permissions().get(0));
        session.close();
    }
}
