package com.assaabloy.stg.android.aadcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.stg.aadcp.thingrpc.common.CBORSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.SaltLibCryptoLib;
import com.assaabloy.stg.aadcp.thingrpc.common.SaltLibKeyRef;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.Login;
import com.assaabloy.stg.aadcp.thingrpc.deleg.Delegation;
import com.assaabloy.stg.aadcp.thingrpc.deleg.GlobalPermissionSet;
import com.assaabloy.stg.aadcp.thingrpc.deleg.SignedChain;
import com.assaabloy.stg.android.aadcp.entities.DeviceIdentity;
import com.assaabloy.stg.android.aadcp.entities.Info;
import com.assaabloy.stg.android.aadcp.entities.Permission;
import com.assaabloy.stg.android.aadcp.error.SessionError;
import com.assaabloy.stg.android.aadcp.error.SessionException;
import com.assaabloy.stg.android.aadcp.event.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import saltchannel.CryptoLib;
import standin.lock.StandInLock;

/**
 * The lock jobs as the SDK runs them (SessionBuilder.create over a byte channel, CBOR, Session
 * calls with the SDK's argument names) against the stand-in lock.
 */
public class SessionStandInLockTest {

    private final ThingRpcDomainSerializer serializer = CBORSerializer.instance();
    private final SaltLibCryptoLib cryptoLib = SaltLibCryptoLib.createSecure();
    private final SaltLibKeyRef owner = SaltLibKeyRef.create();
    private final SaltLibKeyRef user = SaltLibKeyRef.create();
    private final StandInLock lock = new StandInLock("Door 12", SaltLibKeyRef.create());
    private final List<Session> sessions = new ArrayList<>();

    /** An SDK-side request: the map's entries are the request's fields. */
    static class Request extends java.util.LinkedHashMap<String, Object> implements ThingRpcSerializable {
        Request with(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    private Session open(SaltLibKeyRef client) throws Exception {
        Session session = SessionBuilder.create(lock.connect(client.pub()), serializer, lock.publicKey(), client.pub());
        session.open();
        sessions.add(session);
        return session;
    }

    private Session claimedByOwner() throws Exception {
        Session session = open(owner);
        session.claim("Device", owner.pub());
        return session;
    }

    private SignedChain chain(SaltLibKeyRef from, byte[] to, String permission) throws Exception {
        Delegation delegation = Delegation.builder().from(from.pub()).to(to).toName("user").always()
                .permissionSet(GlobalPermissionSet.builder().thing(lock.publicKey()).tp(permission).build()).build();
        SignedChain chain = SignedChain.createSignedChain(from, delegation, cryptoLib, serializer);
        // as the SDK has it: CBOR bytes from its backend, decoded into a SignedChain
        return serializer.fromBytes(serializer.toBytes(chain), SignedChain.class);
    }

    interface Call {
        void run() throws Exception;
    }

    private static void assertRefused(SessionError expected, Call call) throws Exception {
        try {
            call.run();
            fail("expected " + expected);
        } catch (SessionException e) {
            assertEquals(expected, e.getErrorType());
        }
    }

    @After
    public void closeSessions() {
        sessions.forEach(Session::close);
    }

    @Test
    public void openGetsInfoAndCloses() throws Exception {
        Session session = open(user);
        assertTrue(session.isOpen());
        Info info = session.getInfo();
        assertEquals("Door 12", info.getName());
        assertFalse(info.isClaimed());
        assertEquals("1.4.2", String.valueOf(info.getFirmwareVersion()));
        assertArrayEquals(lock.publicKey(), info.getPublicSigningKey().getRaw());
        session.close();
        assertFalse(session.isOpen());
        assertRefused(SessionError.SESSION_NOT_OPEN, session::getInfo);
    }

    @Test
    public void claimMakesTheClaimerOwner() throws Exception {
        Session session = open(owner);
        assertFalse(session.getInfo().isClaimed());
        assertFalse(session.getMyPermissions().contains(Permission.OWNER));
        session.claim("Device", owner.pub());
        assertTrue(session.getInfo().isClaimed());
        assertEquals("Device", session.getInfo().getName());
        assertTrue(session.getMyPermissions().contains(Permission.OWNER));
        assertRefused(SessionError.ILLEGAL_STATE, () -> open(user).claim("Device", user.pub()));
    }

    @Test
    public void loginWithADelegationChainGrantsItsPermissions() throws Exception {
        claimedByOwner();
        Session session = open(user);
        assertRefused(SessionError.ACCESS_DENIED, () -> session.call("lock", "unlock", Map.class));

        Login.Response response = session.call("Session", "login", chain(owner, user.pub(), "operate"), Login.Response.class);

        assertTrue(response.getPermissions().contains("operate"));
        assertTrue(session.getMyPermissions().contains(Permission.OPERATE));
        session.call("lock", "unlock", Map.class);
        assertEquals(StandInLock.UNLOCKED, lock.lockState());
    }

    @Test
    public void loginWithAChainThatDoesNotVerifyIsRefused() throws Exception {
        claimedByOwner();
        Session session = open(user);
        byte[] element = chain(owner, user.pub(), "operate").getRaw(0);
        element[3] ^= 1;
        SignedChain tampered = SignedChain.builder().add(element).build();
        assertRefused(SessionError.BAD_SIGNATURE,
                () -> session.call("Session", "login", tampered, Login.Response.class));
        SaltLibKeyRef stranger = SaltLibKeyRef.create();
        assertRefused(SessionError.ACCESS_DENIED,
                () -> session.addDelegation(chain(stranger, user.pub(), "operate")));
        assertFalse(session.getMyPermissions().contains(Permission.OPERATE));
    }

    @Test
    public void lockAndUnlockChangeTheStateThatGetStateReads() throws Exception {
        Session session = claimedByOwner();
        session.call("lock", "unlock", Map.class);
        assertEquals(StandInLock.UNLOCKED, session.call("lock", "getState", Map.class).get("lockState"));
        Map<?, ?> result = session.call("lock", "lock", Map.class);
        assertEquals(StandInLock.UNLOCKED, ((Map<?, ?>) result.get("previousState")).get("lockState"));
        assertEquals(StandInLock.LOCKED, session.call("lock", "getState", Map.class).get("lockState"));
    }

    @Test
    public void subscribedEventsReportLockStateChanges() throws Exception {
        Session session = claimedByOwner();
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        Subscription subscription = session.event("lock", "subscribe", events::add);
        session.call("lock", "unlock", Map.class);
        Map<?, ?> event = serializer.convertTo(events.poll(5, TimeUnit.SECONDS), Map.class);
        assertEquals(StandInLock.UNLOCKED, event.get("lockState"));
        subscription.unsubscribe();
        session.call("lock", "lock", Map.class);
        assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void firmwareInfoAndTransfer() throws Exception {
        Session session = claimedByOwner();
        Map<?, ?> info = session.call("Firmware", "info", Map.class);
        assertEquals("1.4.2", info.get("firmwareVersion"));
        assertEquals("release", info.get("buildInfo"));
        session.call("Firmware", "enableTransfer", Map.class);
        assertEquals("transfer enabled", session.call("Firmware", "info", Map.class).get("buildInfo"));
    }

    @Test
    public void certificateInjectedIsReadBackAndCsrIsSignedByTheLock() throws Exception {
        Session session = claimedByOwner();
        byte[] certificate = {1, 2, 3};
        Map<?, ?> injected = session.call("certificate", "inject", new Request().with("certificate", certificate)
                .with("serialNumber", "SN-7".getBytes()).with("signature", new byte[] {9}), Map.class);
        assertEquals(true, injected.get("success"));
        assertEquals("SN-7", session.call("certificate", "info", Map.class).get("serialNumber"));
        DeviceIdentity identity = session.getDeviceIdentity(true, new byte[16]);
        assertArrayEquals(certificate, identity.getCertificate());

        byte[] csr = "csr".getBytes();
        Map<?, ?> signed = session.call("certificate", "signCSR", new Request()
                .with("certificateRequestDetails", csr).with("serialNumber", new byte[1]).with("signature", new byte[1]), Map.class);
        CryptoLib.signOpen(concat((byte[]) signed.get("signature"), csr), lock.publicKey());
    }

    @Test
    public void auditLogListsOperationsUntilRemoved() throws Exception {
        Session session = claimedByOwner();
        session.call("lock", "unlock", Map.class);
        session.call("lock", "lock", Map.class);
        List<Object> types = new ArrayList<>();
        Map<?, ?> response;
        do {
            response = session.call("auditLog", "getAuditLog", Map.class);
            Map<?, ?> tail = (Map<?, ?>) response.get("auditLogTail");
            types.add(tail.get("type"));
            assertArrayEquals(owner.pub(), (byte[]) tail.get("pk"));
        } while (((Number) response.get("auditLogSize")).intValue() > 0);
        assertEquals(List.of(StandInLock.UNLOCKED, StandInLock.LOCKED), types);

        session.call("auditLog", "removeAuditLogs", new Request().with("log_id", 2).with("signature", new byte[1]), Map.class);
        response = session.call("auditLog", "getAuditLog", Map.class);
        assertEquals(null, response.get("auditLogTail"));
    }

    @Test
    public void maintenanceClockAndIdentity() throws Exception {
        Session session = claimedByOwner();
        long time = 1_700_000_000_000L;
        session.call("maintenance", "setRtcTime", new Request().with("time", time).with("signature", new byte[1]), Map.class);
        Map<?, ?> rtc = session.call("maintenance", "getRtcTime", Map.class);
        long read = ((Number) rtc.get("time")).longValue();
        assertTrue(read >= time && read < time + 60_000);

        byte[] challenge = "challenge-123456".getBytes();
        Map<?, ?> identity = session.call("maintenance", "getDeviceIdentity",
                new Request().with("cert", true).with("n", challenge), Map.class);
        CryptoLib.signOpen(concat((byte[]) identity.get("signature"), challenge), lock.publicKey());
    }

    @Test
    public void objectsAndTheirConversationsAreIntrospected() throws Exception {
        Session session = open(user);
        assertEquals("lock", session.getObject("lock").getName());
        assertTrue(session.getConversations("lock").contains("getState"));
        assertEquals(List.of(), session.getAuthorizedConversations("lock"));
        assertEquals("event", session.getConversationMeta("lock", "subscribe").getType().getRaw());
        assertEquals("lock", session.getProfiles().get(0).getName());
        assertRefused(SessionError.NO_SUCH_OBJECT, () -> session.getObject("window"));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] result = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
