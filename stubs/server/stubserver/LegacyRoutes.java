/*
 Replacement server, legacy family (stand-in): POST {base}/easycode/*.php form posts, answering
 {"flag":0|1|2, "message":..., ...} from State. Fields the app sends Base64-encoded are decoded
 (Base64.DEFAULT adds line breaks, which are ignored).
*/
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

class LegacyRoutes implements StubServer.Family {

    static final String E = "/easycode/";

    @Override
    public void register(StubServer server) {
        State state = server.state();

        server.route("GET", E + "easyCodeFAQ.php", call -> StubServer.Reply.json(new JSONObject()
                .put("flag", 1)
                .put("title", "Frequently asked questions")
                .put("description", "Enrol with the site key or access code your facility gave you, then log in.")
                .put("bottomheading", server.baseUrl() + E + "faq")));

        server.route("GET", E + "termsConditions.php", call -> StubServer.Reply.json(new JSONObject()
                .put("flag", 1)
                .put("title", "Terms and Conditions")
                .put("description", "By enrolling you agree to use your access only at the facilities where you rent.")
                .put("bottomheading", "")));

        server.route("POST", E + "site_key.php", call -> {
            State.Site site = state.site(call.param("site_key").trim());
            if (site == null) return flag(0, "Invalid facility site key.");
            return StubServer.Reply.json(flagJson(1, "Site key verified.")
                    .put("user_data", new JSONObject().put("site_key", site.siteKey).put("site_name", site.name)));
        });

        server.route("POST", E + "accesscode_validator.php", call -> {
            String siteKey = decoded(call, "site_key");
            String accessCode = decoded(call, "access_code");
            if (state.tenantSite(siteKey, accessCode, decoded(call, "lastName")) == null) {
                return flag(0, "The access code or last name does not match our records.");
            }
            return StubServer.Reply.json(flagJson(1, "")
                    .put("result", new JSONObject().put("site_key", siteKey).put("access_code", accessCode)));
        });

        // An invitation code wins over a site key; the site key field may carry an invitation code
        // too (the secure-access screen has one field for both). An expired invitation answers flag 2.
        server.route("POST", E + "sitekey_invitation.php", call -> {
            String code = call.param("invitation_code").trim();
            String siteKey = call.param("site_key").trim();
            State.Invitation invitation;
            synchronized (state) {
                invitation = state.invitations.get(code.isEmpty() ? siteKey : code);
            }
            State.Site site = invitation == null ? null : state.site(invitation.siteKey);
            if (site != null) {
                JSONObject data = new JSONObject().put("site_key", site.siteKey).put("access_code", invitation.accessCode);
                if (invitation.expired) {
                    data.put("site_name", site.name).put("street_address", site.street).put("invitation_code", invitation.code);
                    return StubServer.Reply.json(flagJson(2, "Your authorization code has expired.").put("type", "invitation").put("user_data", data));
                }
                return StubServer.Reply.json(flagJson(1, "").put("type", "invitation").put("user_data", data));
            }
            if (!code.isEmpty()) return StubServer.Reply.json(flagJson(0, "Invalid authorization code.").put("type", "invitation"));
            site = state.site(siteKey);
            if (site == null) return StubServer.Reply.json(flagJson(0, "Invalid site key.").put("type", "site_key"));
            return StubServer.Reply.json(flagJson(1, "").put("type", "site_key")
                    .put("user_data", new JSONObject().put("site_key", site.siteKey).put("access_code", "")));
        });

        server.route("POST", E + "verify_email.php", call -> {
            String email = call.param("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return flag(0, "Please enter a valid email address.");
            if (state.user(email) != null) return flag(0, "This email is already enrolled.");
            return flag(1, "Email available.");
        });

        server.route("POST", E + "register.php", call -> {
            String siteKey = decoded(call, "site_key");
            String accessCode = decoded(call, "access_code");
            State.Site site = state.site(siteKey);
            if (site == null || !site.tenants.containsKey(accessCode)) return flag(0, "Invalid site key or access code.");
            synchronized (state) {
                if (state.user(call.param("email")) != null) return flag(0, "The email is already in use.");
                State.User user = state.addUser(call.param("email"));
                user.password = decoded(call, "password");
                user.phone = call.param("phone_number");
                user.country = call.param("User_Country_Cd");
                user.siteKey = siteKey;
                user.accessCode = accessCode;
                user.lastName = site.tenants.get(accessCode);
                user.deviceToken = call.param("deviceToken");
                return StubServer.Reply.json(flagJson(1, "Registered.").put("user_data", userData(user)));
            }
        });

        server.route("POST", E + "app_confirm.php", call -> {
            State.User user = state.userById(call.param("user_id"));
            if (user == null || !user.email.equalsIgnoreCase(call.param("email").trim())) return flag(0, "User not found.");
            user.confirmed = true;
            return flag(1, "Enrollment confirmed.");
        });

        server.route("POST", E + "NotificationAuthority.php", call -> {
            State.User user = state.userById(call.param("user_id"));
            if (user == null) return flag(0, "User not found.");
            user.notificationMedium = call.param("notification_medium");
            return flag(1, "Notification settings saved.");
        });

        // Sign-in of a legacy user: email and Base64 password, answered like register.php.
        server.route("POST", E + "login.php", call -> {
            State.User user = state.user(call.param("email"));
            if (user == null || user.cloud || !user.password.equals(decoded(call, "password"))) {
                return flag(0, "The email or password is incorrect.");
            }
            return StubServer.Reply.json(flagJson(1, "Logged in.").put("user_data", userData(user).put("site_key", user.siteKey)));
        });

        // Ask for an invitation: the codes held for this email and/or phone are sent again.
        server.route("POST", E + "token_request.php", call -> {
            int sent = 0;
            synchronized (state) {
                for (State.Invitation invitation : state.invitations.values()) {
                    if (!invitation.expired && matches(invitation, call.param("email_address"), call.param("phone_number"))) {
                        sendInvitation(state, invitation);
                        sent++;
                    }
                }
            }
            return sent == 0 ? flag(0, "Account not found.") : flag(1, "Your invitation has been sent.");
        });

        // Renew an expired invitation, found by its code or by the invitee's email/phone: a new code is sent.
        server.route("POST", E + "renew_token.php", call -> {
            synchronized (state) {
                String code = call.param("invitation_code").trim();
                State.Invitation old = null;
                for (State.Invitation invitation : state.invitations.values()) {
                    boolean byCode = !code.isEmpty() && invitation.code.equals(code);
                    if (byCode || code.isEmpty() && matches(invitation, call.param("email_address"), call.param("phone_number"))) old = invitation;
                }
                if (old == null) return flag(0, "Account not found.");
                old.expired = true;
                State.Invitation renewed = state.addInvitation(java.util.UUID.randomUUID().toString().substring(0, 10).toUpperCase(),
                        old.siteKey, old.accessCode, false);
                renewed.email = old.email;
                renewed.phone = old.phone;
                sendInvitation(state, renewed);
                return flag(1, "A new invitation has been sent.");
            }
        });

        // Sites by state, zip and company, within radius miles of the position given (when one is).
        server.route("POST", E + "search_sites.php", call -> {
            org.json.JSONArray records = new org.json.JSONArray();
            double lat = number(call.param("latitude")), lon = number(call.param("longitude"));
            double radius = call.param("radius").trim().isEmpty() ? 50 : number(call.param("radius"));
            for (State.Site site : state.allSites()) {
                if (!call.param("state").trim().isEmpty() && !site.stateName.equalsIgnoreCase(call.param("state").trim())) continue;
                if (!call.param("zip").trim().isEmpty() && !site.zip.equals(call.param("zip").trim())) continue;
                if (!call.param("company").trim().isEmpty() && !site.company.toLowerCase().contains(call.param("company").trim().toLowerCase())) continue;
                double miles = lat == 0 && lon == 0 ? 0 : miles(lat, lon, site.latitude, site.longitude);
                if (miles > radius) continue;
                records.put(new JSONObject().put("site_name", site.name).put("street_address", site.street).put("city", site.city)
                        .put("state", site.stateName).put("zip", site.zip).put("office_phone", site.phone).put("invitation_code", "")
                        .put("distance", String.format(java.util.Locale.US, "%.1f", miles)));
            }
            if (records.length() == 0) return flag(0, "No sites found.");
            return StubServer.Reply.json(flagJson(1, "").put("user_records", records));
        });

        // The portal's reset for legacy users: a reset link by email.
        server.route("POST", "/portal/forgot_password.php", call -> {
            State.User user = state.user(call.param("email"));
            if (user == null || user.cloud) return flag(0, "We could not find an account with this email.");
            synchronized (state) {
                user.resetToken = java.util.UUID.randomUUID().toString();
            }
            state.send(user.email, "Reset your password: " + server.baseUrl() + "/portal/reset?token=" + user.resetToken);
            return flag(1, "A link to reset your password has been sent to your email.");
        });
    }

    static boolean matches(State.Invitation invitation, String email, String phone) {
        boolean byEmail = !email.trim().isEmpty() && invitation.email.equalsIgnoreCase(email.trim());
        boolean byPhone = !phone.trim().isEmpty() && invitation.phone.equals(phone.trim());
        return byEmail || byPhone;
    }

    static void sendInvitation(State state, State.Invitation invitation) {
        String text = "Your invitation code: " + invitation.code;
        if (!invitation.email.isEmpty()) state.send(invitation.email, text);
        if (!invitation.phone.isEmpty()) state.send(invitation.phone, text);
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JSONObject userData(State.User user) throws Exception {
        return new JSONObject().put("id", user.id).put("session_key", user.sessionKey).put("email", user.email)
                .put("phone_number", user.phone).put("first_name", user.firstName).put("last_name", user.lastName);
    }

    /** A field the app Base64-encodes, decoded ("" when it is no Base64). */
    static String decoded(StubServer.Call call, String name) {
        try {
            return new String(Base64.getMimeDecoder().decode(call.param(name)), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static JSONObject flagJson(int flag, String message) throws Exception {
        return new JSONObject().put("flag", flag).put("message", message);
    }

    static StubServer.Reply flag(int flag, String message) throws Exception {
        return StubServer.Reply.json(flagJson(flag, message));
    }
}
