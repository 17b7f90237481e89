/*
 Replacement server, lock SDK backend family (stand-in, not the real service): the /mobile API
 that com.alraria.platform.client calls, served from MobileState (a run seeds it from the
 JSON file that the system property stubserver.mobile.data names; format in MobileState). Every call must ask for
 application/vnd.assaabloy.abloybeat.mobile-1.0+json (406 otherwise) and gets its JSON under that
 type; every call but login and activation needs "Authorization: Bearer <token>" from a login
 (401 otherwise). Errors are RFC 7807 problems. Paths (below the environment URL
 https://<host>/mobile):
   POST /login                                   {accessKey, userId} -> {token}
   POST /clients/activation                      {invitationCode, endpointId} -> {clientId, clientAccessKey}
   GET  /systems                                 -> {content:[{id, name, publicKey}]}
   GET  /systems/{systemId}/locks?registered=&page=&size=&sort=name,asc   -> LockCollection
   POST /systems/{systemId}/locks/{lockId}/registration   {manufacturingCertificate, operationalCertificate (PEM), userId}
   POST /systems/{systemId}/locks/{lockId}/time  {deviceId, lockTime, lockTimeSignature} -> {time, signature, delegation}
   GET  /users/{userId}/accesses?pageToken=      -> {items:[...], nextPageToken}
   GET  /users/{userId}/audit-trails/sequences   -> {content:[{lockId, number, signature}]}
   GET  /users/{userId}/locks/{lockId}/firmware?hardwareVersion=&firmwareVersion=  -> {encoded, key, firmwareVersion}
   POST /audit-trails                            {lockId, auditTrailEntries:[{encoded, signature, version}]}
   GET  /certificates?statuses=A,B               -> {content:[LockCertificateResponse]}
   GET  /certificates/{certificateId}
   POST /certificates/{certificateId}/signing-request     {certificateSigningRequest, signature} -> {status}
   GET  /firmware/version?hardwareVersion=&firmwareVersion=   -> {firmwareVersion}
*/
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class MobileRoutes implements StubServer.Family {

    static final String MEDIA_TYPE = "application/vnd.assaabloy.abloybeat.mobile-1.0+json";
    private static final Map<StubServer, MobileState> STATES = new WeakHashMap<>();

    interface Authenticated {
        StubServer.Reply handle(StubServer.Call call, MobileState.Client client) throws Exception;
    }

    private final MobileState state = new MobileState();
    private StubServer server;

    /** The /mobile state of a started server. */
    public static synchronized MobileState state(StubServer server) {
        return STATES.get(server);
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        synchronized (MobileRoutes.class) {
            STATES.put(server, state);
        }
        String data = System.getProperty("stubserver.mobile.data");
        if (data != null) {
            try {
                state.load(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("cannot load " + data, e);
            }
        }
        server.route("POST", "/mobile/login", accepted(this::login));
        server.route("POST", "/mobile/clients/activation", accepted(this::activate));
        server.route("GET", "/mobile/systems", authenticated(this::systems));
        server.route("GET", "/mobile/systems/", authenticated(this::locks));
        server.route("POST", "/mobile/systems/", authenticated(this::lockAction));
        server.route("GET", "/mobile/users/", authenticated(this::userData));
        server.route("POST", "/mobile/audit-trails", authenticated(this::auditTrail));
        server.route("GET", "/mobile/certificates", authenticated(this::certificates));
        server.route("GET", "/mobile/certificates/", authenticated(this::certificate));
        server.route("POST", "/mobile/certificates/", authenticated(this::signingRequest));
        server.route("GET", "/mobile/firmware/version", authenticated(this::firmwareVersion));
    }

    private StubServer.Handler accepted(StubServer.Handler handler) {
        return call -> {
            if (!MEDIA_TYPE.equals(call.header("Accept"))) {
                return problem(406, "Not Acceptable", "Accept " + MEDIA_TYPE);
            }
            try {
                return handler.handle(call);
            } catch (JSONException | IllegalArgumentException e) {
                return problem(400, "Bad Request", String.valueOf(e.getMessage()));
            }
        };
    }

    private StubServer.Handler authenticated(Authenticated handler) {
        return accepted(call -> {
            String auth = call.header("Authorization");
            MobileState.Client client;
            synchronized (state) {
                client = auth != null && auth.startsWith("Bearer ") ? state.tokens.get(auth.substring(7)) : null;
            }
            if (client == null) {
                StubServer.Reply reply = problem(401, "Unauthorized", "log in first");
                reply.headers.put("WWW-Authenticate", "Bearer");
                return reply;
            }
            return handler.handle(call, client);
        });
    }

    private StubServer.Reply login(StubServer.Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        String token = state.login(UUID.fromString(body.getString("userId")), body.getString("accessKey"));
        return token == null ? problem(401, "Unauthorized", "unknown user or access key") : json(200, new JSONObject().put("token", token));
    }

    private StubServer.Reply activate(StubServer.Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        MobileState.Client client = state.activate(body.getString("invitationCode"), body.getInt("endpointId"));
        if (client == null) return problem(404, "Not Found", "no unused invitation with this code");
        return json(201, new JSONObject().put("clientId", client.id.toString()).put("clientAccessKey", client.accessKey));
    }

    private StubServer.Reply systems(StubServer.Call call, MobileState.Client client) throws JSONException {
        MobileState.SystemEntry system;
        synchronized (state) {
            system = state.systems.get(client.systemId);
        }
        if (system == null) return json(200, new JSONObject().put("content", new JSONArray()));  // the system was removed
        return json(200, new JSONObject().put("content", new JSONArray().put(
                new JSONObject().put("id", system.id.toString()).put("name", system.name).put("publicKey", system.publicKey()))));
    }

    // GET /systems/{systemId}/locks: one page of the system's locks, sorted by name.
    private StubServer.Reply locks(StubServer.Call call, MobileState.Client client) throws JSONException {
        UUID systemId = UUID.fromString(call.restPart(0));
        if (!call.restPart(1).equals("locks") || !call.restPart(2).isEmpty()) return notFound(call);
        if (!systemId.equals(client.systemId)) return problem(403, "Forbidden", "not a system of this client");
        int page = call.param("page").isEmpty() ? 0 : Integer.parseInt(call.param("page"));
        int size = call.param("size").isEmpty() ? 20 : Integer.parseInt(call.param("size"));
        String sort = call.param("sort").isEmpty() ? "name,asc" : call.param("sort");
        if (page < 0 || size < 1 || !sort.matches("name,(asc|desc)")) return problem(400, "Bad Request", "page >= 0, size >= 1, sort name,asc or name,desc");
        List<MobileState.Lock> locks = new ArrayList<>();
        synchronized (state) {
            for (MobileState.Lock lock : state.locks.values()) {
                boolean wanted = call.param("registered").isEmpty() || Boolean.parseBoolean(call.param("registered")) == lock.registered;
                if (lock.systemId.equals(systemId) && wanted) locks.add(lock);
            }
        }
        Comparator<MobileState.Lock> byName = Comparator.comparing(lock -> lock.name);
        locks.sort(sort.endsWith("desc") ? byName.reversed() : byName);
        String base = server.baseUrl() + "/mobile/systems/" + systemId + "/locks";
        JSONArray content = new JSONArray();
        for (int i = page * size; i < Math.min(locks.size(), (page + 1) * size); i++) {
            MobileState.Lock lock = locks.get(i);
            content.put(new JSONObject().put("id", lock.id.toString()).put("name", lock.name)
                    .put("links", new JSONArray().put(link("self", base + "/" + lock.id))));
        }
        int totalPages = (locks.size() + size - 1) / size;
        String query = "?size=" + size + "&sort=" + sort + (call.param("registered").isEmpty() ? "" : "&registered=" + call.param("registered")) + "&page=";
        JSONArray links = new JSONArray().put(link("self", base + query + page));
        if (page + 1 < totalPages) links.put(link("next", base + query + (page + 1)));
        if (page > 0) links.put(link("prev", base + query + (page - 1)));
        return json(200, new JSONObject().put("content", content)
                .put("page", new JSONObject().put("size", size).put("totalElements", locks.size()).put("totalPages", totalPages).put("number", page))
                .put("links", links));
    }

    // POST /systems/{systemId}/locks/{lockId}/registration or .../time
    private StubServer.Reply lockAction(StubServer.Call call, MobileState.Client client) throws Exception {
        UUID systemId = UUID.fromString(call.restPart(0));
        String action = call.restPart(3);
        if (!call.restPart(1).equals("locks") || !(action.equals("registration") || action.equals("time")) || !call.restPart(4).isEmpty()) return notFound(call);
        MobileState.Lock lock;
        synchronized (state) {
            lock = state.locks.get(UUID.fromString(call.restPart(2)));
        }
        if (lock == null || !lock.systemId.equals(systemId)) return problem(404, "Not Found", "no such lock in this system");
        if (!systemId.equals(client.systemId)) return problem(403, "Forbidden", "not a system of this client");
        JSONObject body = new JSONObject(call.body);
        return action.equals("registration") ? registration(body, lock, client) : time(body, lock, client);
    }

    private StubServer.Reply registration(JSONObject body, MobileState.Lock lock, MobileState.Client client) throws Exception {
        if (!client.id.equals(UUID.fromString(body.getString("userId")))) return problem(403, "Forbidden", "userId is not the logged-in client");
        X509Certificate manufacturing, operational;
        try {
            manufacturing = certificate(body.getString("manufacturingCertificate"));
            operational = certificate(body.getString("operationalCertificate"));
        } catch (CertificateException e) {
            return problem(422, "Unprocessable Entity", "certificates must be PEM X.509: " + e.getMessage());
        }
        MobileState.Permission permission;
        synchronized (state) {
            if (lock.registered) return problem(409, "Conflict", "lock already registered");
            permission = state.register(lock, client, manufacturing, operational);
        }
        return json(201, new JSONObject().put("lockId", lock.id.toString()).put("permissionId", permission.id.toString())
                .put("start", date(permission.start)).put("end", date(permission.end))
                .put("publicKey", MobileState.publicKey(lock)).put("delegation", permission.delegation)
                .put("type", permission.type).put("title", lock.name));
    }

    private static X509Certificate certificate(String pem) throws CertificateException {
        if (!pem.contains("-----BEGIN CERTIFICATE-----")) throw new CertificateException("no CERTIFICATE block");
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    // The time the lock should be set to, signed by the system, with the client's delegation.
    private StubServer.Reply time(JSONObject body, MobileState.Lock lock, MobileState.Client client) throws Exception {
        // The request must be complete; the time the lock reported is not needed to answer it.
        UUID.fromString(body.getString("deviceId"));
        body.getLong("lockTime");
        Base64.getDecoder().decode(body.getString("lockTimeSignature"));
        MobileState.Permission permission = valid(client, lock, null);
        if (permission == null) return problem(403, "Forbidden", "no valid permission on this lock");
        long now = OffsetDateTime.now(ZoneOffset.UTC).toEpochSecond();
        return json(200, new JSONObject().put("time", now)
                .put("signature", Base64.getEncoder().encodeToString(state.signTime(lock, now)))
                .put("delegation", permission.delegation));
    }

    // The client's newest permission on the lock valid now (of the given type, any when null).
    private MobileState.Permission valid(MobileState.Client client, MobileState.Lock lock, String type) {
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        MobileState.Permission found = null;
        for (MobileState.Permission p : state.permissions(client.id, lock.id)) {
            if (!now.isBefore(p.start) && !now.isAfter(p.end) && (type == null || type.equals(p.type))) found = p;
        }
        return found;
    }

    // GET /users/{userId}/accesses, /users/{userId}/audit-trails/sequences, /users/{userId}/locks/{lockId}/firmware
    private StubServer.Reply userData(StubServer.Call call, MobileState.Client client) throws Exception {
        if (!client.id.equals(UUID.fromString(call.restPart(0)))) return problem(403, "Forbidden", "not the logged-in client");
        String what = call.rest().substring(call.rest().indexOf('/') + 1);
        if (what.equals("accesses")) return accesses(call, client);
        if (what.equals("audit-trails/sequences")) return sequences(client);
        if (call.restPart(1).equals("locks") && call.restPart(3).equals("firmware") && call.restPart(4).isEmpty()) {
            return firmware(call, client, UUID.fromString(call.restPart(2)));
        }
        return notFound(call);
    }

    // The registered locks the client has permissions on, in the order they were added.
    private List<MobileState.Lock> accessibleLocks(MobileState.Client client) {
        List<MobileState.Lock> locks = new ArrayList<>();
        synchronized (state) {
            for (MobileState.Lock lock : state.locks.values()) {
                if (lock.registered && !state.permissions(client.id, lock.id).isEmpty()) locks.add(lock);
            }
        }
        return locks;
    }

    // One page of accesses, a lock an item; the page token is where the next page starts.
    private StubServer.Reply accesses(StubServer.Call call, MobileState.Client client) throws JSONException {
        List<MobileState.Lock> locks = accessibleLocks(client);
        int from = 0;
        if (!call.param("pageToken").isEmpty()) {
            from = Integer.parseInt(new String(Base64.getUrlDecoder().decode(call.param("pageToken")), StandardCharsets.UTF_8));
            if (from <= 0 || from >= locks.size()) return problem(400, "Bad Request", "unknown page token");
        }
        int to = Math.min(locks.size(), from + state.accessPageSize);
        JSONArray items = new JSONArray();
        for (MobileState.Lock lock : locks.subList(from, to)) {
            JSONArray permissions = new JSONArray();
            for (MobileState.Permission p : state.permissions(client.id, lock.id)) {
                permissions.put(new JSONObject().put("permissionId", p.id.toString()).put("type", p.type).put("delegation", p.delegation)
                        .put("validities", new JSONArray().put(new JSONObject().put("start", date(p.start)).put("end", date(p.end)))));
            }
            items.put(new JSONObject().put("systemId", lock.systemId.toString()).put("lockId", lock.id.toString()).put("title", lock.name)
                    .put("accesses", new JSONArray().put(new JSONObject().put("publicKey", MobileState.publicKey(lock)).put("permissions", permissions))));
        }
        JSONObject reply = new JSONObject().put("items", items);
        if (to < locks.size()) reply.put("nextPageToken", Base64.getUrlEncoder().encodeToString(String.valueOf(to).getBytes(StandardCharsets.UTF_8)));
        return json(200, reply);
    }

    private StubServer.Reply sequences(MobileState.Client client) throws Exception {
        JSONArray content = new JSONArray();
        for (MobileState.Lock lock : accessibleLocks(client)) {
            int number = state.sequenceNumber(lock.id);
            content.put(new JSONObject().put("lockId", lock.id.toString()).put("number", number)
                    .put("signature", Base64.getEncoder().encodeToString(state.signSequence(lock, number))));
        }
        return json(200, new JSONObject().put("content", content));
    }

    private StubServer.Reply firmware(StubServer.Call call, MobileState.Client client, UUID lockId) throws JSONException {
        MobileState.Lock lock;
        synchronized (state) {
            lock = state.locks.get(lockId);
        }
        if (lock == null) return problem(404, "Not Found", "no such lock");
        if (valid(client, lock, "UPDATE_FIRMWARE") == null) return problem(403, "Forbidden", "no valid UPDATE_FIRMWARE permission on this lock");
        MobileState.Firmware release = state.latestFirmware(required(call, "hardwareVersion"));
        required(call, "firmwareVersion");
        if (release == null) return problem(404, "Not Found", "no firmware for this hardware");
        return json(200, new JSONObject().put("encoded", Base64.getEncoder().encodeToString(release.image))
                .put("key", Base64.getEncoder().encodeToString(release.keyTable)).put("firmwareVersion", release.firmwareVersion));
    }

    private StubServer.Reply firmwareVersion(StubServer.Call call, MobileState.Client client) throws JSONException {
        MobileState.Firmware release = state.latestFirmware(required(call, "hardwareVersion"));
        required(call, "firmwareVersion");
        if (release == null) return problem(404, "Not Found", "no firmware for this hardware");
        return json(200, new JSONObject().put("firmwareVersion", release.firmwareVersion));
    }

    private static String required(StubServer.Call call, String name) {
        if (call.param(name).isEmpty()) throw new IllegalArgumentException(name + " is required");
        return call.param(name);
    }

    private StubServer.Reply auditTrail(StubServer.Call call, MobileState.Client client) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        MobileState.Lock lock;
        synchronized (state) {
            lock = state.locks.get(UUID.fromString(body.getString("lockId")));
        }
        if (lock == null) return problem(404, "Not Found", "no such lock");
        if (state.permissions(client.id, lock.id).isEmpty()) return problem(403, "Forbidden", "no permission on this lock");
        List<MobileState.AuditEntry> entries = new ArrayList<>();
        JSONArray list = body.getJSONArray("auditTrailEntries");
        for (int i = 0; i < list.length(); i++) {
            MobileState.AuditEntry entry = new MobileState.AuditEntry();
            entry.encoded = list.getJSONObject(i).getString("encoded");
            entry.signature = list.getJSONObject(i).getString("signature");
            entry.version = list.getJSONObject(i).getInt("version");
            HexFormat.of().parseHex(entry.encoded);
            HexFormat.of().parseHex(entry.signature);
            entries.add(entry);
        }
        state.addAuditTrail(lock.id, entries);
        return json(201, new JSONObject().put("success", true));
    }

    // The lock certificates of the client's system, optionally of some statuses only.
    private StubServer.Reply certificates(StubServer.Call call, MobileState.Client client) throws JSONException {
        List<String> statuses = call.param("statuses").isEmpty() ? null : List.of(call.param("statuses").split(","));
        JSONArray content = new JSONArray();
        synchronized (state) {
            for (String status : statuses == null ? List.<String>of() : statuses) {
                if (!status.matches("AWAITING_CSR|ISSUING|ISSUED|CURRENT|PREVIOUS|REVOKED")) return problem(400, "Bad Request", "unknown status " + status);
            }
            for (MobileState.LockCertificate c : state.certificates.values()) {
                if (c.systemId.equals(client.systemId) && (statuses == null || statuses.contains(c.status))) content.put(certificateJson(c, client));
            }
        }
        return json(200, new JSONObject().put("content", content));
    }

    private MobileState.LockCertificate ownCertificate(StubServer.Call call, MobileState.Client client) {
        synchronized (state) {
            MobileState.LockCertificate c = state.certificates.get(UUID.fromString(call.restPart(0)));
            return c != null && c.systemId.equals(client.systemId) ? c : null;
        }
    }

    private StubServer.Reply certificate(StubServer.Call call, MobileState.Client client) throws JSONException {
        MobileState.LockCertificate c = ownCertificate(call, client);
        if (c == null || !call.restPart(1).isEmpty()) return notFound(call);
        synchronized (state) {
            return json(200, certificateJson(c, client));
        }
    }

    private StubServer.Reply signingRequest(StubServer.Call call, MobileState.Client client) throws Exception {
        MobileState.LockCertificate c = ownCertificate(call, client);
        if (c == null || !call.restPart(1).equals("signing-request")) return notFound(call);
        JSONObject body = new JSONObject(call.body);
        String csr = body.getString("certificateSigningRequest");
        String signature = body.getString("signature");
        Base64.getDecoder().decode(signature);
        synchronized (state) {
            if (!c.status.equals("AWAITING_CSR")) return problem(409, "Conflict", "certificate is " + c.status);
            if (!state.issue(c, csr, signature)) return problem(422, "Unprocessable Entity", "not a PKCS#10 request the system can sign");
            return json(201, new JSONObject().put("status", c.status));
        }
    }

    // A certificate as LockCertificateResponse; its delegations are the client's permissions on the lock.
    private JSONObject certificateJson(MobileState.LockCertificate c, MobileState.Client client) throws JSONException {
        JSONArray delegations = new JSONArray();
        for (MobileState.Permission p : state.permissions(client.id, c.lockId)) {
            delegations.put(new JSONObject().put("basePermissionId", p.id.toString()).put("start", date(p.start)).put("end", date(p.end)).put("delegation", p.delegation));
        }
        return new JSONObject().put("id", c.id.toString()).put("systemId", c.systemId.toString()).put("lockId", c.lockId.toString())
                .put("profile", c.profile).put("status", c.status)
                .putOpt("certificateRequestDetails", c.certificateRequestDetails).put("signature", c.signature)
                .putOpt("certificate", c.certificate).putOpt("serialNumber", c.serialNumber)
                .put("matchingCurrentCertificateSerialNumber", c.matchingCurrentCertificateSerialNumber)
                .put("delegations", delegations);
    }

    private static JSONObject link(String rel, String href) throws JSONException {
        return new JSONObject().put("rel", rel).put("href", href);
    }

    private static String date(OffsetDateTime time) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(time);
    }

    private static StubServer.Reply json(int status, JSONObject body) {
        return new StubServer.Reply(status, MEDIA_TYPE, body.toString());
    }

    private static StubServer.Reply notFound(StubServer.Call call) throws JSONException {
        return problem(404, "Not Found", "No route for " + call.method + " " + call.path);
    }

    private static StubServer.Reply problem(int status, String title, String detail) throws JSONException {
        return new StubServer.Reply(status, "application/problem+json",
                new JSONObject().put("title", title).put("status", status).put("detail", detail).toString());
    }
}
