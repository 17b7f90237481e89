/*
 Replacement server, mobile-keys enrolment (TSM) family (stand-in, not the real service): it sets
 up endpoints (phones) with the keys an invitation carries, commanding the phone's vault through
 the set-up commands the SDK parses (app.keystore.SetupCommandParser; DTOs in
 com.assaabloy.mobilekeys.endpointApi.dto, their field names this project's own):
   POST   /tsm/endpoints                    {invitationCode, applicationId, properties:{ACCESS_TOKEN, PUSH_ID}}
                                            -> {type:"AKE", commandId, endpointId, serverPublicKey}  (404: unknown or used invitation)
   POST   /tsm/endpoints/{endpointId}/responses   {commandId, publicKey | responses:[hex]}
                                            after AKE  -> {type:"PERSONALIZE", commandId, seosId, directDownloadUrl, keys:[...]}
                                            after the last command -> 204 (set-up complete)
   GET    /tsm/endpoints/{seosId}/commands  (endpoint update) -> {type:"PERSONALIZE", ...} with keys added since, else 204
   PUT    /tsm/endpoints/{seosId}/properties  {properties:{...}}  -> 204
   DELETE /tsm/endpoints/{seosId}          -> 204 (unregistered; later calls 404)
 AKE: the server's P-256 key and the phone's answer key agree an ECDH secret Z; the transport keys
 are AES-128 keys, the first 16 bytes of SHA-256(Z || 01) (encryption) and of SHA-256(Z || 02) (MAC).
 Each key the PERSONALIZE command writes is its ADF's OID (dot notation), ':' and, in hex, an
 authentication keyset (KEY_1) as the vault's keyset parser reads it: TLV of the keyset flags, the
 keyset's two keys (MAC key, pseudo-random key: random) each encrypted with AES-CBC from a zero IV
 under the transport encryption key, then the CMAC of both under the transport MAC key. Tests reach the state with TsmRoutes.state(server): addInvitation(code,
 oid...), addKey(seosId, oid), endpoint(seosId).
*/
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.KeyAgreement;

import app.keystore.ByteUtils2;
import app.keystore.TlvBuilder2;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.domain.KeyNumber;

public class TsmRoutes implements StubServer.Family {

    static final String PREFIX = "/tsm/endpoints";
    private static final Map<StubServer, TsmRoutes> FAMILIES = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An endpoint as the server keeps it. */
    public static class Endpoint {
        public final String endpointId;
        public final String seosId;
        public final String invitationCode;
        public final Map<String, String> properties = new LinkedHashMap<>();
        /** Key OIDs written to the phone; pending: those not sent yet. */
        public final List<String> keys = new ArrayList<>();
        final List<String> pending = new ArrayList<>();
        KeyPair serverKey;
        SymmetricKey transportEnc;
        SymmetricKey transportMac;
        String expectedCommand;
        public boolean personalized;
        public boolean unregistered;

        Endpoint(String endpointId, String seosId, String invitationCode) {
            this.endpointId = endpointId;
            this.seosId = seosId;
            this.invitationCode = invitationCode;
        }
    }

    private final Map<String, List<String>> invitations = new LinkedHashMap<>();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private int nextSeosId = 1000;
    private StubServer server;

    public static synchronized TsmRoutes state(StubServer server) {
        return FAMILIES.get(server);
    }

    /** An invitation whose endpoint gets the keys with these OIDs. */
    public synchronized void addInvitation(String code, String... keyOids) {
        invitations.put(code, new ArrayList<>(List.of(keyOids)));
    }

    /** A key issued to a set-up endpoint later, sent with its next update. */
    public synchronized void addKey(String seosId, String oid) {
        endpoints.get(seosId).pending.add(oid);
    }

    public synchronized Endpoint endpoint(String seosId) {
        return endpoints.get(seosId);
    }

    @Override
    public void register(StubServer server) {
        synchronized (TsmRoutes.class) {
            FAMILIES.put(server, this);
        }
        this.server = server;
        server.route("POST", PREFIX, call -> setup(new JSONObject(call.body)));
        server.route("*", PREFIX + "/", call -> {
            synchronized (this) {
                String what = call.restPart(1);
                if (call.method.equals("POST") && what.equals("responses")) return answer(call.restPart(0), new JSONObject(call.body));
                Endpoint endpoint = endpoints.get(call.restPart(0));
                if (endpoint == null || endpoint.unregistered || !endpoint.personalized) return StubServer.Reply.text(404, "No endpoint");
                if (call.method.equals("GET") && what.equals("commands")) return update(endpoint);
                if (call.method.equals("PUT") && what.equals("properties")) {
                    JSONObject properties = new JSONObject(call.body).getJSONObject("properties");
                    for (String name : properties.keySet()) endpoint.properties.put(name, properties.getString(name));
                    return StubServer.Reply.text(204, "");
                }
                if (call.method.equals("DELETE") && what.isEmpty()) {
                    endpoint.unregistered = true;
                    return StubServer.Reply.text(204, "");
                }
                return StubServer.Reply.text(404, "No route");
            }
        });
    }

    private synchronized StubServer.Reply setup(JSONObject body) throws Exception {
        String code = body.optString("invitationCode");
        List<String> keys = invitations.remove(code);
        if (keys == null) return StubServer.Reply.text(404, "Unknown invitation code");
        String seosId = String.valueOf(nextSeosId++);
        Endpoint endpoint = new Endpoint("e" + seosId, seosId, code);
        endpoint.pending.addAll(keys);
        JSONObject properties = body.optJSONObject("properties");
        if (properties != null) for (String name : properties.keySet()) endpoint.properties.put(name, properties.getString(name));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        endpoint.serverKey = generator.generateKeyPair();
        endpoints.put(endpoint.endpointId, endpoint);
        endpoints.put(seosId, endpoint);
        return StubServer.Reply.json(command(endpoint, "AKE").put("endpointId", endpoint.endpointId)
                .put("serverPublicKey", HexFormat.of().formatHex(endpoint.serverKey.getPublic().getEncoded())));
    }

    private StubServer.Reply answer(String endpointId, JSONObject body) throws Exception {
        Endpoint endpoint = endpoints.get(endpointId);
        if (endpoint == null || endpoint.unregistered) return StubServer.Reply.text(404, "No endpoint");
        if (!body.optString("commandId").equals(endpoint.expectedCommand)) return StubServer.Reply.text(409, "Not the command sent");
        if (endpoint.transportEnc == null) {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(endpoint.serverKey.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(HexFormat.of().parseHex(body.getString("publicKey")))), true);
            byte[] secret = agreement.generateSecret();
            endpoint.transportEnc = transportKey(secret, 1);
            endpoint.transportMac = transportKey(secret, 2);
            return StubServer.Reply.json(personalize(endpoint));
        }
        endpoint.personalized = true;
        endpoint.expectedCommand = null;
        return StubServer.Reply.text(204, "");
    }

    private StubServer.Reply update(Endpoint endpoint) throws Exception {
        return endpoint.pending.isEmpty() ? StubServer.Reply.text(204, "") : StubServer.Reply.json(personalize(endpoint));
    }

    private JSONObject personalize(Endpoint endpoint) throws Exception {
        JSONArray keys = new JSONArray();
        for (String oid : endpoint.pending) {
            keys.put(oid + ":" + HexFormat.of().formatHex(keyset(endpoint)));
            endpoint.keys.add(oid);
        }
        endpoint.pending.clear();
        return command(endpoint, "PERSONALIZE").put("seosId", endpoint.seosId)
                .put("directDownloadUrl", server.baseUrl() + PREFIX + "/{seosId}").put("keys", keys);
    }

    private static SymmetricKey transportKey(byte[] secret, int label) throws Exception {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(secret);
        sha256.update((byte) label);
        return new SymmetricKeyBc(EncryptionAlgorithm.AES_128, Arrays.copyOf(sha256.digest(), 16));
    }

    private static byte[] keyset(Endpoint endpoint) {
        byte[] macKey = new byte[16];
        byte[] prk = new byte[16];
        RANDOM.nextBytes(macKey);
        RANDOM.nextBytes(prk);
        byte[] flags = new AuthenticationKeysetFlags.Builder().withContact(true).withContactless(true).build().encodeRaw();
        byte[] body = ByteUtils2.concat(flags, endpoint.transportEnc.protect(Arrays.asList(
                new SymmetricKeyBc(EncryptionAlgorithm.AES_128, macKey), new SymmetricKeyBc(EncryptionAlgorithm.AES_128, prk))));
        return TlvBuilder2.create().tlv(KeyNumber.KEY_1.seosTag().tag(),
                ByteUtils2.concat(body, endpoint.transportMac.cmac(body))).toByteArray();
    }

    private static JSONObject command(Endpoint endpoint, String type) throws Exception {
        endpoint.expectedCommand = type + "-" + RANDOM.nextInt(1_000_000);
        return new JSONObject().put("type", type).put("commandId", endpoint.expectedCommand);
    }

}
