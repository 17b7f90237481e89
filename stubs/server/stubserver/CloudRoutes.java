/*
 Replacement server, cloud family (stand-in): {base}/v2/... user registration, tokens and the
 push-token upload, checked against State. Refusals are 400 with a "Message".
*/
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

class CloudRoutes implements StubServer.Family {

    static final long TOKEN_SECONDS = 3600;

    @Override
    public void register(StubServer server) {
        State state = server.state();

        server.route("POST", "/v2/ecuser/register", call -> {
            if (!hasBasic(call)) return message(400, "Authorization has been denied for this request.");
            State.Site site = state.tenantSite(call.param("SiteKey"), call.param("AccessCode"), call.param("TenantLastName"));
            if (site == null || !site.cloud) return message(400, "RegisterECUser Failed - Invalid Tenant Credentials");
            synchronized (state) {
                if (state.user(call.param("ECUserName")) != null) return message(400, "RegisterECUser Failed - ECUser Exists");
                State.User user = state.addUser(call.param("ECUserName"));
                user.password = call.param("ECUserPassword");
                user.phone = call.param("MobilePhone");
                user.country = call.param("MobilePhoneCountryCode");
                user.siteKey = site.siteKey;
                user.accessCode = call.param("AccessCode");
                user.lastName = call.param("TenantLastName");
                user.cloud = true;
                user.confirmed = true;
                return StubServer.Reply.json(new JSONObject().put("ObjectId", user.id).put("ECUserName", user.email));
            }
        });

        // ecuser_credentials = Base64("ecslc:" + email + ":" + password)
        server.route("POST", "/v2/authtoken", call -> {
            if (!hasBasic(call)) return message(400, "Authorization has been denied for this request.");
            if (!call.param("grant_type").equals("client_credentials")) return error("unsupported_grant_type");
            String credentials;
            try {
                credentials = new String(Base64.getMimeDecoder().decode(call.param("ecuser_credentials")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return error("invalid_request");
            }
            String[] parts = credentials.split(":", 3);
            State.User user = parts.length == 3 && parts[0].equals("ecslc") ? state.user(parts[1]) : null;
            if (user == null || !user.cloud || !user.password.equals(parts[2])) return error("invalid_grant");
            return StubServer.Reply.json(new JSONObject()
                    .put("access_token", state.newToken(user))
                    .put("token_type", "bearer")
                    .put("expires_in", String.valueOf(TOKEN_SECONDS))
                    .put("ECUserID", user.id));
        });

        // PUT /v2/ecuser/updatefirebasetoken/{beatUserId}/{deviceToken}/EC
        server.route("PUT", "/v2/ecuser/updatefirebasetoken/", call -> {
            State.User user = bearer(state, call);
            if (user == null || !user.id.equals(call.restPart(0))) return message(400, "Authorization has been denied for this request.");
            user.deviceToken = call.restPart(1);
            return message(200, "Firebase token updated");
        });

        registerReset(server, state);
    }

    // The reset service: a text message to the user with a link that opens the new-password screen.
    static void registerReset(StubServer server, State state) {
        server.route("POST", "/v2/ecuser/createpasswordresetlink/", call -> {
            State.User user = state.user(call.restPart(0));
            if (user == null || !user.cloud) return message(400, "ECUser Does not Exist");
            State.Site site = state.site(user.siteKey);
            synchronized (state) {
                user.resetToken = java.util.UUID.randomUUID().toString();
            }
            state.send(user.phone, "Reset your password: selteno://reset?tenantid=" + user.id + "&token=" + user.resetToken
                    + "&sitecode=" + (site == null ? "" : site.siteCode));
            return message(200, "Reset link sent");
        });

        // PUT /v2/ecuser/changepassword/{new password}: ECUserID, Email, PasswordResetToken
        server.route("PUT", "/v2/ecuser/changepassword/", call -> {
            State.User user = state.userById(call.param("ECUserID"));
            synchronized (state) {
                if (user == null || !user.email.equalsIgnoreCase(call.param("Email").trim())
                        || user.resetToken.isEmpty() || !user.resetToken.equals(call.param("PasswordResetToken"))) {
                    return message(400, "Invalid password reset token");
                }
                user.password = call.restPart(0);
                user.resetToken = "";
            }
            return StubServer.Reply.json(new JSONObject().put("ECUserID", user.id).put("LastPasswordResetDate", new java.util.Date().toString()));
        });
    }

    static boolean hasBasic(StubServer.Call call) {
        String auth = call.header("Authorization");
        return auth != null && auth.startsWith("Basic ") && auth.length() > 6;
    }

    /** The user whose bearer token the call carries, or null. */
    static State.User bearer(State state, StubServer.Call call) {
        String auth = call.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        synchronized (state) {
            return state.tokens.get(auth.substring(7).trim());
        }
    }

    static StubServer.Reply message(int status, String message) throws Exception {
        return StubServer.Reply.json(status, new JSONObject().put("Message", message));
    }

    static StubServer.Reply error(String error) throws Exception {
        return StubServer.Reply.json(400, new JSONObject().put("error", error));
    }
}
