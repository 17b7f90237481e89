/*
 * Device stand-in (not a real lock): an in-process lock peer that answers ThingRPC as a BLE lock
 * would, from state it keeps: its info, objects, profiles, owner (claim), the permissions each
 * connection holds (login with a signed delegation chain), lock state and its events, audit log,
 * certificate, clock and firmware transfer flag. Frames are CBOR maps, as CBORSerializer writes.
 */
package standin.lock;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.assaabloy.stg.aadcp.thingrpc.common.BadSignatureException;
import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel;
import com.assaabloy.stg.aadcp.thingrpc.common.CBORSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.SaltLibCryptoLib;
import com.assaabloy.stg.aadcp.thingrpc.common.SaltLibKeyRef;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;
import com.assaabloy.stg.aadcp.thingrpc.deleg.DelegationChain;
import com.assaabloy.stg.aadcp.thingrpc.deleg.DelegationUtil;
import com.assaabloy.stg.aadcp.thingrpc.deleg.SignedChain;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public class StandInLock {
    public static final String PROTOCOL_INDICATOR = "TRPCv1----";
    public static final int LOCKED = 1;
    public static final int UNLOCKED = 3;
    static final String PUBLIC = "public", READ = "read", OPERATE = "operate", OWNER = "owner", ACCESS = "access";
    private static final List<String> GRANTABLE = Arrays.asList(OWNER, OPERATE, READ, ACCESS);

    /** object -> conversation -> permission it needs ("event" conversations are marked with a leading '!') */
    private static final Map<String, Map<String, String>> CONVERSATIONS = new LinkedHashMap<>();

    static {
        conversations("Session", "login", PUBLIC, "getMyPermissions", PUBLIC, "close", PUBLIC);
        conversations("Thing", "getInfo", PUBLIC, "getObjects", PUBLIC, "getProfiles", PUBLIC,
                "getDeviceIdentity", PUBLIC, "claim", PUBLIC);
        conversations("lock", "lock", OPERATE, "unlock", OPERATE, "getState", OPERATE, "subscribe", "!" + OPERATE);
        conversations("Firmware", "info", READ, "enableTransfer", OWNER);
        conversations("certificate", "info", READ, "inject", OWNER, "signCSR", OWNER);
        conversations("auditLog", "getAuditLog", READ, "removeAuditLogs", OPERATE);
        conversations("maintenance", "getRtcTime", READ, "setRtcTime", OWNER, "getDeviceIdentity", PUBLIC);
    }

    private final ThingRpcDomainSerializer serializer = CBORSerializer.instance();
    private final SaltLibCryptoLib cryptoLib = SaltLibCryptoLib.createSecure();
    private final SaltLibKeyRef keys;
    private final String name;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> auditLog = new ArrayList<>();

    private byte[] owner;
    private String ownerName;
    private int lockState = LOCKED;
    private long clockOffset;
    private boolean transferEnabled;
    /** The device identity key (P-256) its certificate carries, as a lock's factory certificate does. */
    private final KeyPair identity = identityKeys();
    private byte[] certificate;
    private String certificateSerial = "";
    private int removedAuditLogs;

    public StandInLock(String name, SaltLibKeyRef keys) {
        this.name = name;
        this.keys = keys;
    }

    /** @return the lock's public signing key, the host key a client connects to */
    public byte[] publicKey() {
        return keys.pub();
    }

    SaltLibKeyRef keys() {
        return keys;
    }

    /**
     * Opens a connection as the secure link would, with the client's authenticated public key.
     *
     * @return the client's end of the channel
     */
    public ByteChannel connect(byte[] clientPublicKey) {
        LockPipe pipe = new LockPipe();
        serve(pipe.lockEnd, clientPublicKey);
        return pipe.clientEnd;
    }

    /** Serves a connection on any ThingRPC byte channel, to the client holding the given public key. */
    public void serve(ByteChannel channel, byte[] clientPublicKey) {
        Connection connection = new Connection(channel, clientPublicKey);
        connections.add(connection);
        Thread thread = new Thread(connection::run, "stand-in lock " + name);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized int lockState() {
        return lockState;
    }

    public synchronized boolean isClaimed() {
        return owner != null;
    }

    /** The firmware transfer service the lock offers over GATT once its transfer is enabled, else null. */
    public synchronized FirmwareTarget firmwareTransfer(android.bluetooth.BluetoothGattCallback client) {
        return transferEnabled ? new FirmwareTarget(client) : null;
    }

    private static void conversations(String object, String... namesAndPermissions) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndPermissions.length; i += 2) {
            map.put(namesAndPermissions[i], namesAndPermissions[i + 1]);
        }
        CONVERSATIONS.put(object, map);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A refusal sent back as the reply's "x". */
    static final class Refusal extends RuntimeException {
        final String type;

        Refusal(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    private final class Connection {
        private final ByteChannel channel;
        private final byte[] client;
        private final Set<String> permissions = new LinkedHashSet<>();
        private boolean subscribed;
        private int auditLogRead;

        Connection(ByteChannel channel, byte[] client) {
            this.channel = channel;
            this.client = client.clone();
            permissions.add(PUBLIC);
            synchronized (StandInLock.this) {
                if (Arrays.equals(client, owner)) {
                    permissions.addAll(GRANTABLE);
                }
            }
        }

        void run() {
            try {
                boolean first = true;
                while (true) {
                    Map<?, ?> frame = serializer.fromBytes(channel.read(), Map.class);
                    if (first && !PROTOCOL_INDICATOR.equals(frame.get("A"))) {
                        return;
                    }
                    if (!first) {
                        handle(frame);
                    }
                    first = false;
                }
            } catch (RuntimeException e) {
                // the link is gone
            } finally {
                connections.remove(this);
                channel.close();
            }
        }

        private void handle(Map<?, ?> frame) {
            Object i = frame.get("i");
            String object = String.valueOf(frame.get("o"));
            String conversation = String.valueOf(frame.get("c"));
            Object z = frame.get("z");
            Map<String, Object> reply = map("i", i);
            try {
                reply.put("z", call(object, conversation, z instanceof Map ? (Map<?, ?>) z : map()));
            } catch (Refusal refusal) {
                reply.put("x", refusal.type);
                reply.put("z", map("message", refusal.getMessage()));
            } catch (RuntimeException e) {
                reply.put("x", "BadParam");
                reply.put("z", map("message", String.valueOf(e.getMessage())));
            }
            send(reply);
            if ("Session".equals(object) && "close".equals(conversation)) {
                channel.close();
            }
        }

        private synchronized void send(Map<String, Object> frame) {
            channel.write(false, serializer.toBytes(frame));
        }

        private Object call(String object, String conversation, Map<?, ?> z) {
            Map<String, String> conversations = CONVERSATIONS.get(object);
            if (conversations == null) {
                throw new Refusal("NoSuchObject", "no object " + object);
            }
            if ("getMeta".equals(conversation)) {
                return map("doc", "Stand-in " + object, "name", object,
                        "conversations", new ArrayList<>(conversations.keySet()), "types", types(object));
            }
            if ("getConMeta".equals(conversation)) {
                return conMeta(conversations, String.valueOf(z.get("name")));
            }
            String permission = conversations.get(conversation);
            if (permission == null) {
                throw new Refusal("NotSupported", "no conversation " + object + "/" + conversation);
            }
            if (!permissions.contains(permission.replace("!", ""))) {
                throw new Refusal("AccessDenied", object + "/" + conversation + " needs " + permission.replace("!", ""));
            }
            synchronized (StandInLock.this) {
                return perform(object + "/" + conversation, z);
            }
        }

        private Object conMeta(Map<String, String> conversations, String conversation) {
            String permission = conversations.get(conversation);
            if (permission == null) {
                throw new Refusal("BadParam", "no conversation " + conversation);
            }
            return map("name", conversation, "doc", "Stand-in " + conversation,
                    "type", permission.startsWith("!") ? "event" : "call",
                    "permissions", List.of(permission.replace("!", "")), "exceptions", List.of("AccessDenied"));
        }

        private Object perform(String call, Map<?, ?> z) {
            switch (call) {
                case "Session/login":
                    return map("permissions", login(serializer.convertTo(z, SignedChain.class)));
                case "Session/getMyPermissions":
                    return map("permissions", new ArrayList<>(permissions));
                case "Session/close":
                    return map();
                case "Firmware/enableTransfer":
                    transferEnabled = true;
                    return map();
                case "Thing/getInfo":
                    return map("about", firmware(), "description", "Stand-in lock", "isUnclaimed", owner == null,
                            "name", ownerName == null ? name : ownerName, "protVersion", map("major", 1, "minor", 0),
                            "pub", keys.pub());
                case "Thing/getObjects":
                    List<Object> objects = new ArrayList<>();
                    for (String object : CONVERSATIONS.keySet()) {
                        objects.add(map("name", object, "types", types(object)));
                    }
                    return map("objects", objects);
                case "Thing/getProfiles":
                    return map("profiles", List.of(map("name", "lock", "version", map("major", 1, "minor", 2))));
                case "Thing/getDeviceIdentity":
                case "maintenance/getDeviceIdentity":
                    byte[] challenge = bytes(z, "n");
                    return map("certificate", Boolean.TRUE.equals(z.get("cert")) ? certificate() : null,
                            "doc", "Stand-in lock identity", "publicKey", keys.pub(),
                            "signature", cryptoLib.sign(challenge, keys), "type", 1);
                case "Thing/claim":
                    return claim(z);
                case "lock/lock":
                case "lock/unlock":
                    Map<String, Object> previous = state();
                    lockState = call.endsWith("/lock") ? LOCKED : UNLOCKED;
                    record(lockState);
                    publish(state());
                    return map("previousState", previous);
                case "lock/getState":
                    return state();
                case "lock/subscribe":
                    subscribed = true;
                    return map();
                case "Firmware/info":
                    return firmware();
                case "certificate/info":
                    return map("commonName", name, "profile", "lock", "serialNumber", certificateSerial,
                            "validTo", new Date(now() + 365L * 24 * 3600 * 1000));
                case "certificate/inject":
                    byte[] injected = bytes(z, "certificate");
                    boolean success = injected.length > 0 && bytes(z, "signature").length > 0;
                    if (success) {
                        certificate = injected;
                        Object serial = z.containsKey("serialNumber") ? z.get("serialNumber") : z.get("serial_number");
                        certificateSerial = serial instanceof byte[] ? new String((byte[]) serial) : String.valueOf(serial);
                    }
                    return map("success", success);
                case "certificate/signCSR":
                    byte[] csr = bytes(z, "certificateRequestDetails");
                    byte[] signature = cryptoLib.sign(csr, keys);
                    return map("signedCSR", concat(csr, signature), "signature", signature);
                case "auditLog/getAuditLog":
                    int unread = auditLog.size() - auditLogRead;
                    Map<String, Object> tail = unread > 0 ? auditLog.get(auditLogRead++) : null;
                    return map("auditLogSize", Math.max(unread - 1, 0), "auditLogTail", tail);
                case "auditLog/removeAuditLogs":
                    int upTo = ((Number) z.get("log_id")).intValue() - removedAuditLogs;
                    int removed = Math.max(0, Math.min(upTo, auditLog.size()));
                    auditLog.subList(0, removed).clear();
                    removedAuditLogs += removed;
                    for (Connection connection : connections) {
                        connection.auditLogRead = Math.max(0, connection.auditLogRead - removed);
                    }
                    return map();
                case "maintenance/getRtcTime":
                    long time = now();
                    return map("time", time, "sig", cryptoLib.sign(longBytes(time), keys));
                case "maintenance/setRtcTime":
                    clockOffset = ((Number) z.get("time")).longValue() - System.currentTimeMillis();
                    return map();
                default:
                    throw new Refusal("NotImplementedException", call);
            }
        }

        /**
         * Grants the permissions that the chain delegates to this connection's client, from the
         * lock's owner, now; the chain must verify.
         */
        private List<String> login(SignedChain chain) {
            if (owner == null) {
                throw new Refusal("IllegalState", "not claimed");
            }
            DelegationChain delegations;
            try {
                chain.verifySigntures(cryptoLib, serializer);
                delegations = DelegationChain.fromSignedChain(chain, keys.pub(), 0, serializer);
            } catch (BadSignatureException | RuntimeException e) {
                throw new Refusal("BadSignatureException", "chain does not verify: " + e.getMessage());
            }
            if (!Arrays.equals(delegations.from(), owner) || !Arrays.equals(delegations.to(), client)) {
                throw new Refusal("AccessDenied", "chain is not from the owner to this client");
            }
            int minutes = DelegationUtil.toTimeInMinutes(now());
            for (String permission : GRANTABLE) {
                if (delegations.isAuthorized(permission, minutes)) {
                    permissions.add(permission);
                }
            }
            return new ArrayList<>(permissions);
        }

        private Object claim(Map<?, ?> z) {
            if (owner != null) {
                throw new Refusal("IllegalState", "already claimed");
            }
            byte[] pub = bytes(z, "pub");
            if (pub.length == 0) {
                throw new Refusal("BadParam", "no public key");
            }
            owner = pub;
            ownerName = String.valueOf(z.get("name"));
            if (Arrays.equals(pub, client)) {
                permissions.addAll(GRANTABLE);
            }
            return map();
        }

        private void record(int type) {
            byte[] at = longBytes(now());
            byte[] signed = concat(concat(at, new byte[] {(byte) type}), client);
            auditLog.add(map("type", type, "ver", 1, "at", at, "pk", client, "sig", cryptoLib.sign(signed, keys)));
        }
    }

    private void publish(Map<String, Object> state) {
        for (Connection connection : connections) {
            if (connection.subscribed) {
                connection.send(map("i", 0, "o", "lock", "c", "subscribe", "z", state));
            }
        }
    }

    private Map<String, Object> state() {
        return map("lockState", lockState, "doorState", lockState == LOCKED ? 1 : 2, "lowBattery", false);
    }

    private Map<String, Object> firmware() {
        return map("buildInfo", transferEnabled ? "transfer enabled" : "release", "firmwareVersion", "1.4.2",
                "model", "MTCon");
    }

    /** The device certificate: until one is injected, a self-signed X.509 (DER) for the identity key. */
    private byte[] certificate() {
        if (certificate == null) {
            certificate = selfSignedCertificate();
        }
        return certificate;
    }

    private static KeyPair identityKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] selfSignedCertificate() {
        try {
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
            V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
            tbs.setSerialNumber(new ASN1Integer(new BigInteger(64, new java.security.SecureRandom())));
            tbs.setIssuer(new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, name).build());
            tbs.setSubject(new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, name).build());
            tbs.setStartDate(new Time(new Date(now() - 24L * 3600 * 1000)));
            tbs.setEndDate(new Time(new Date(now() + 20L * 365 * 24 * 3600 * 1000)));
            tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(identity.getPublic().getEncoded()));
            tbs.setSignature(algorithm);
            TBSCertificate certificate = tbs.generateTBSCertificate();
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(identity.getPrivate());
            signer.update(certificate.getEncoded(ASN1Encoding.DER));
            ASN1EncodableVector parts = new ASN1EncodableVector();
            parts.add(certificate);
            parts.add(algorithm);
            parts.add(new DERBitString(signer.sign()));
            return new DERSequence(parts).getEncoded(ASN1Encoding.DER);
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Object> types(String object) {
        return List.of(map("type", object, "version", map("major", 1, "minor", 0)));
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static byte[] bytes(Map<?, ?> z, String key) {
        Object value = z.get(key);
        return value instanceof byte[] ? (byte[]) value : new byte[0];
    }

    private static byte[] longBytes(long value) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
