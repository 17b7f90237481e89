/*
 Replacement server state for the lock SDK's backend (stand-in, not the real service): systems
 with their signing keys, locks, invitations, activated clients and their tokens, permissions
 (accesses), audit trails, lock certificates with their signing requests, and firmware releases,
 in memory. MobileRoutes serves them under /mobile; a test or a run adds what an operator would
 (addSystem, addLock, addInvitation, grant, requestRekey, addFirmware).

 A system's key pair and its CA certificate are made with the JDK's keytool in a key store of
 their own, which also signs the certificates that locks ask for (keytool -gencert). Delegations,
 signed times and audit sequences are the system key's ECDSA signatures over what they grant.

 load() reads what a run starts with:
 {"systems":[{"name":"Site A","invitations":["ABCD-EFGH-1234-5678"],"locks":["Front door"]}],
  "firmware":[{"hardwareVersion":"HW-1","firmwareVersion":"1.2","image":"<Base64>","keyTable":"<Base64>"}]}
*/
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MobileState {

    private static final String PASSWORD = "stubserver";

    public static class SystemEntry {
        public UUID id;
        public String name;
        PrivateKey key;
        /** The system's CA certificate, in its key store (alias "system", password "stubserver"). */
        public X509Certificate certificate;
        public File keystore;

        /** The system's public key as the SDK reads it: Base64 of the X.509 SubjectPublicKeyInfo. */
        public String publicKey() {
            return Base64.getEncoder().encodeToString(certificate.getPublicKey().getEncoded());
        }
    }

    public static class Lock {
        public UUID id, systemId;
        public String name;
        public boolean registered;
        public X509Certificate manufacturingCertificate, operationalCertificate;
    }

    public static class Invitation {
        public String code;
        public UUID systemId;
        public boolean used;
    }

    public static class Client {
        public final UUID id = UUID.randomUUID();
        public final String accessKey = UUID.randomUUID().toString();
        public int endpointId;
        public UUID systemId;
    }

    /** A permission of one client on one lock, valid from start to end. */
    public static class Permission {
        public final UUID id = UUID.randomUUID();
        public UUID clientId, lockId;
        public String type;
        public OffsetDateTime start, end;
        public String delegation;
    }

    public static class AuditEntry {
        public String encoded, signature;
        public int version;
    }

    public static class LockCertificate {
        public final UUID id = UUID.randomUUID();
        public UUID systemId, lockId;
        public String profile = "OPERATIONAL", status = "AWAITING_CSR";
        public String certificateRequestDetails, signature, matchingCurrentCertificateSerialNumber;
        public String csr, csrSignature, certificate, serialNumber;
    }

    public static class Firmware {
        public String hardwareVersion, firmwareVersion;
        public byte[] image, keyTable;
    }

    public final Map<UUID, SystemEntry> systems = new LinkedHashMap<>();
    public final Map<UUID, Lock> locks = new LinkedHashMap<>();
    public final Map<String, Invitation> invitations = new LinkedHashMap<>();
    public final Map<UUID, Client> clients = new LinkedHashMap<>();
    /** bearer token -> client */
    public final Map<String, Client> tokens = new LinkedHashMap<>();
    public final List<Permission> permissions = new ArrayList<>();
    /** lock id -> the audit trail entries received for it, in order */
    public final Map<UUID, List<AuditEntry>> auditTrails = new LinkedHashMap<>();
    public final Map<UUID, LockCertificate> certificates = new LinkedHashMap<>();
    public final List<Firmware> firmware = new ArrayList<>();
    /** Locks per page of GET /mobile/users/{id}/accesses. */
    public int accessPageSize = 10;

    public synchronized SystemEntry addSystem(String name) throws Exception {
        SystemEntry system = new SystemEntry();
        system.id = UUID.randomUUID();
        system.name = name;
        system.keystore = File.createTempFile("mobile-system", ".p12");
        system.keystore.delete();
        system.keystore.deleteOnExit();
        keytool(system.keystore, "-genkeypair", "-alias", "system", "-keyalg", "EC", "-dname", "CN=" + name, "-validity", "3650");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(system.keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        system.key = (PrivateKey) ks.getKey("system", PASSWORD.toCharArray());
        system.certificate = (X509Certificate) ks.getCertificate("system");
        systems.put(system.id, system);
        return system;
    }

    // Runs keytool with these arguments on the given PKCS12 key store.
    private static void keytool(File keystore, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(List.of(args));
        command.addAll(List.of("-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(StubServer.readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    public synchronized void load(String json) throws Exception {
        JSONObject root = new JSONObject(json);
        JSONArray systemList = root.optJSONArray("systems");
        for (int i = 0; systemList != null && i < systemList.length(); i++) {
            JSONObject s = systemList.getJSONObject(i);
            SystemEntry system = addSystem(s.getString("name"));
            JSONArray codes = s.optJSONArray("invitations");
            for (int j = 0; codes != null && j < codes.length(); j++) addInvitation(codes.getString(j), system.id);
            JSONArray names = s.optJSONArray("locks");
            for (int j = 0; names != null && j < names.length(); j++) addLock(system.id, names.getString(j));
        }
        JSONArray releases = root.optJSONArray("firmware");
        for (int i = 0; releases != null && i < releases.length(); i++) {
            JSONObject f = releases.getJSONObject(i);
            addFirmware(f.getString("hardwareVersion"), f.getString("firmwareVersion"),
                    Base64.getDecoder().decode(f.getString("image")), Base64.getDecoder().decode(f.getString("keyTable")));
        }
    }

    public synchronized Lock addLock(UUID systemId, String name) {
        Lock lock = new Lock();
        lock.id = UUID.randomUUID();
        lock.systemId = systemId;
        lock.name = name;
        locks.put(lock.id, lock);
        return lock;
    }

    public synchronized Invitation addInvitation(String code, UUID systemId) {
        Invitation invitation = new Invitation();
        invitation.code = code;
        invitation.systemId = systemId;
        invitations.put(code, invitation);
        return invitation;
    }

    public synchronized Firmware addFirmware(String hardwareVersion, String firmwareVersion, byte[] image, byte[] keyTable) {
        Firmware release = new Firmware();
        release.hardwareVersion = hardwareVersion;
        release.firmwareVersion = firmwareVersion;
        release.image = image;
        release.keyTable = keyTable;
        firmware.add(release);
        return release;
    }

    /** The newest release for this hardware (the last one added), or null. */
    public synchronized Firmware latestFirmware(String hardwareVersion) {
        Firmware latest = null;
        for (Firmware release : firmware) if (release.hardwareVersion.equals(hardwareVersion)) latest = release;
        return latest;
    }

    /** Activates a client with an unused invitation; null when the code is unknown or used. */
    public synchronized Client activate(String invitationCode, int endpointId) {
        Invitation invitation = invitations.get(invitationCode);
        if (invitation == null || invitation.used) return null;
        invitation.used = true;
        Client client = new Client();
        client.endpointId = endpointId;
        client.systemId = invitation.systemId;
        clients.put(client.id, client);
        return client;
    }

    /** A new token for the client whose id and access key these are; null when they don't match. */
    public synchronized String login(UUID clientId, String accessKey) {
        Client client = clients.get(clientId);
        if (client == null || !client.accessKey.equals(accessKey)) return null;
        String token = UUID.randomUUID().toString();
        tokens.put(token, client);
        return token;
    }

    /** Grants a client a permission on a lock, with a delegation the lock's system signs. */
    public synchronized Permission grant(UUID clientId, UUID lockId, String type, OffsetDateTime start, OffsetDateTime end) throws Exception {
        Permission permission = new Permission();
        permission.clientId = clientId;
        permission.lockId = lockId;
        permission.type = type;
        permission.start = start.truncatedTo(ChronoUnit.SECONDS);
        permission.end = end.truncatedTo(ChronoUnit.SECONDS);
        String grant = permission.id + "|" + lockId + "|" + clientId + "|" + type + "|" + permission.start + "|" + permission.end;
        permission.delegation = HexFormat.of().formatHex(sign(systems.get(locks.get(lockId).systemId), grant.getBytes(StandardCharsets.UTF_8)));
        permissions.add(permission);
        return permission;
    }

    /** The client's permissions on the lock, in the order granted. */
    public synchronized List<Permission> permissions(UUID clientId, UUID lockId) {
        List<Permission> list = new ArrayList<>();
        for (Permission p : permissions) if (p.clientId.equals(clientId) && p.lockId.equals(lockId)) list.add(p);
        return list;
    }

    /**
     Registers a claimed lock with its two certificates and gives the registering client a
     permission for every job (UPDATE_FIRMWARE, which includes opening and time) for a year.
    */
    public synchronized Permission register(Lock lock, Client client, X509Certificate manufacturing, X509Certificate operational) throws Exception {
        lock.registered = true;
        lock.manufacturingCertificate = manufacturing;
        lock.operationalCertificate = operational;
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        return grant(client.id, lock.id, "UPDATE_FIRMWARE", now, now.plusYears(1));
    }

    /** The lock's public key as the SDK reads it: Base64 of its operational certificate's key. */
    public static String publicKey(Lock lock) {
        return Base64.getEncoder().encodeToString(lock.operationalCertificate.getPublicKey().getEncoded());
    }

    /**
     What an operator does to have a registered lock rekeyed: a certificate awaiting the lock's
     signing request, with request details the system signs.
    */
    public synchronized LockCertificate requestRekey(Lock lock) throws Exception {
        LockCertificate certificate = new LockCertificate();
        certificate.systemId = lock.systemId;
        certificate.lockId = lock.id;
        byte[] details = ("CN=" + lock.id + ",cert=" + certificate.id).getBytes(StandardCharsets.UTF_8);
        certificate.certificateRequestDetails = Base64.getEncoder().encodeToString(details);
        certificate.signature = Base64.getEncoder().encodeToString(sign(systems.get(lock.systemId), details));
        certificate.matchingCurrentCertificateSerialNumber = HexFormat.of().formatHex(lock.operationalCertificate.getSerialNumber().toByteArray());
        certificates.put(certificate.id, certificate);
        return certificate;
    }

    /**
     Issues the certificate a lock asked for: the system's CA signs the PKCS#10 request (Base64
     DER). Returns false when the request is not one keytool can sign.
    */
    public synchronized boolean issue(LockCertificate certificate, String csr, String csrSignature) throws Exception {
        SystemEntry system = systems.get(certificate.systemId);
        File in = File.createTempFile("mobile-csr", ".pem");
        File out = File.createTempFile("mobile-cert", ".der");
        try {
            byte[] der = Base64.getDecoder().decode(csr);
            Files.writeString(in.toPath(), "-----BEGIN NEW CERTIFICATE REQUEST-----\n"
                    + Base64.getMimeEncoder().encodeToString(der) + "\n-----END NEW CERTIFICATE REQUEST-----\n");
            keytool(system.keystore, "-gencert", "-alias", "system", "-infile", in.getPath(), "-outfile", out.getPath(), "-validity", "3650");
            byte[] issued = Files.readAllBytes(out.toPath());
            X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(issued));
            certificate.csr = csr;
            certificate.csrSignature = csrSignature;
            certificate.certificate = Base64.getEncoder().encodeToString(issued);
            certificate.serialNumber = HexFormat.of().formatHex(x509.getSerialNumber().toByteArray());
            certificate.signature = Base64.getEncoder().encodeToString(sign(system, issued));
            certificate.status = "ISSUED";
            return true;
        } catch (IllegalArgumentException | IOException e) {
            return false;
        } finally {
            in.delete();
            out.delete();
        }
    }

    /** Stores a lock's audit trail entries; the lock's sequence number is how many it has sent. */
    public synchronized int addAuditTrail(UUID lockId, List<AuditEntry> entries) {
        List<AuditEntry> trail = auditTrails.computeIfAbsent(lockId, id -> new ArrayList<>());
        trail.addAll(entries);
        return trail.size();
    }

    public synchronized int sequenceNumber(UUID lockId) {
        List<AuditEntry> trail = auditTrails.get(lockId);
        return trail == null ? 0 : trail.size();
    }

    /** The system's signature over a lock's sequence number, which the lock checks before deleting. */
    public synchronized byte[] signSequence(Lock lock, int number) throws Exception {
        return sign(systems.get(lock.systemId), (lock.id + "|" + number).getBytes(StandardCharsets.UTF_8));
    }

    /** The system's signature over a time (seconds since the epoch) it vouches for. */
    public synchronized byte[] signTime(Lock lock, long time) throws Exception {
        return sign(systems.get(lock.systemId), (lock.id + "|" + time).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] sign(SystemEntry system, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(system.key);
        signature.update(data);
        return signature.sign();
    }
}
