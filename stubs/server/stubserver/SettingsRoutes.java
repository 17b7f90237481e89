/*
 Replacement server, Settings family (stand-in, not the real service): what the signed-in Settings
 screens call, on the users of State and the tenancies of AccessRoutes (where a user's sites live).
 A site is added to an account with the site's key (legacy) or code (cloud), a tenant's access code
 and last name, and then shows in the Access tab. Storage locations are a user's own list of sites
 (any site of State may be added; each entry has its user_sites_id).

 Legacy (form posts, {"flag":0|1,"message"}):
   POST /easycode/change_email.php, change_phone_number.php, addNewSite.php (Base64 fields),
   allLocations.php (with user_id: the user's locations; without: every site), addLocation.php,
   deleteUserLocation.php
   GET  /easycode/privacyPolicy.php, easyCodeQuickStartGuide.php
 Cloud (Bearer token):
   POST /v2/ecuser/addsite (SiteCode, TenantLastName, AccessCode): {"ResultDesc":"Success"}, else
        400 {"errors":[{"message"}]}
   PUT  /v2/ecuser/notificationsettings/{true|false}/{0-3}
*/
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SettingsRoutes implements StubServer.Family {

    static final String E = "/easycode/";

    /** A storage location on a user's list. */
    static class Location {
        String userSitesId, siteKey;
    }

    /** user id -> that user's storage locations */
    private final Map<String, List<Location>> locations = new LinkedHashMap<>();
    private int nextLocationId = 1;

    @Override
    public void register(StubServer server) {
        State state = server.state();

        server.route("GET", E + "privacyPolicy.php", call -> StubServer.Reply.json(new JSONObject()
                .put("title", "Privacy Policy")
                .put("description", "Your name, email and phone number are used only to give you access at the sites where you rent.")
                .put("bottomheading", "")));

        server.route("GET", E + "easyCodeQuickStartGuide.php", call -> StubServer.Reply.json(new JSONObject()
                .put("title", "Quick Start Guide")
                .put("description", "Open the Access tab at your site and tap a gate to open it.")
                .put("bottomheading", server.baseUrl() + E + "quickstart")));

        server.route("POST", E + "change_email.php", call -> {
            String email = call.param("email").trim();
            synchronized (state) {
                State.User user = state.userById(call.param("user_id"));
                if (user == null || !user.email.equalsIgnoreCase(call.param("current_email").trim())) {
                    return LegacyRoutes.flag(0, "User not found.");
                }
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return LegacyRoutes.flag(0, "Please enter a valid email address.");
                State.User other = state.user(email);
                if (other != null && other != user) return LegacyRoutes.flag(0, "This email is already in use.");
                state.users.remove(user.email.toLowerCase());
                user.email = email;
                state.users.put(email.toLowerCase(), user);
            }
            return LegacyRoutes.flag(1, "Your email has been changed.");
        });

        server.route("POST", E + "change_phone_number.php", call -> {
            String phone = call.param("phone_number").replaceAll("\\D", "");
            State.User user = state.userById(call.param("user_id"));
            if (user == null) return LegacyRoutes.flag(0, "User not found.");
            synchronized (state) {
                String current = call.param("current_phone_number").replaceAll("\\D", "");
                if (!user.phone.isEmpty() && !user.phone.replaceAll("\\D", "").equals(current)) {
                    return LegacyRoutes.flag(0, "The current phone number does not match our records.");
                }
                if (phone.length() < 10 || call.param("User_Country_Cd").trim().isEmpty()) {
                    return LegacyRoutes.flag(0, "Please enter a valid phone number and country.");
                }
                user.phone = phone;
                user.country = call.param("User_Country_Cd").trim();
            }
            return LegacyRoutes.flag(1, "Your phone number has been changed.");
        });

        // site_key, access_code, lastName and user_id come Base64-encoded; a refused field is echoed as " "
        server.route("POST", E + "addNewSite.php", call -> {
            String siteKey = LegacyRoutes.decoded(call, "site_key");
            String accessCode = LegacyRoutes.decoded(call, "access_code");
            String lastName = LegacyRoutes.decoded(call, "lastName");
            State.User user = state.userById(LegacyRoutes.decoded(call, "user_id"));
            if (user == null) return LegacyRoutes.flag(0, "User not found.");
            State.Site site = state.site(siteKey);
            if (site == null || site.cloud) {
                return StubServer.Reply.json(LegacyRoutes.flagJson(0, "Invalid facility site key.")
                        .put("site_key", " ").put("access_code", accessCode).put("lastName", lastName));
            }
            if (state.tenantSite(siteKey, accessCode, lastName) == null) {
                return StubServer.Reply.json(LegacyRoutes.flagJson(0, "The access code or last name does not match our records.")
                        .put("site_key", siteKey).put("access_code", " ").put("lastName", " "));
            }
            String refusal = addTenancy(server, user, site, accessCode);
            if (refusal != null) return LegacyRoutes.flag(0, refusal);
            return LegacyRoutes.flag(1, "Site added successfully.");
        });

        server.route("POST", "/v2/ecuser/addsite", call -> {
            State.User user = CloudRoutes.bearer(state, call);
            if (user == null) return CloudRoutes.message(400, "Authorization has been denied for this request.");
            State.Site site = null;
            for (State.Site s : state.allSites()) {
                if (s.cloud && s.siteCode != null && s.siteCode.equals(call.param("SiteCode").trim())) site = s;
            }
            String accessCode = call.param("AccessCode").trim();
            String refusal = site == null || state.tenantSite(site.siteKey, accessCode, call.param("TenantLastName")) == null
                    ? "AddSite Failed - Invalid Tenant Credentials" : addTenancy(server, user, site, accessCode);
            if (refusal != null) {
                return StubServer.Reply.json(400, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", refusal))));
            }
            return StubServer.Reply.json(new JSONObject().put("ResultDesc", "Success"));
        });

        // PUT /v2/ecuser/notificationsettings/{enabled}/{medium}: enabled is false only for medium 0
        server.route("PUT", "/v2/ecuser/notificationsettings/", call -> {
            State.User user = CloudRoutes.bearer(state, call);
            if (user == null) return CloudRoutes.message(400, "Authorization has been denied for this request.");
            String medium = call.restPart(1);
            if (!medium.matches("[0-3]") || !call.restPart(0).equals(String.valueOf(!medium.equals("0")))) {
                return CloudRoutes.message(400, "Invalid notification settings.");
            }
            user.notificationMedium = medium;
            return CloudRoutes.message(200, "Notification settings updated.");
        });

        server.route("POST", E + "allLocations.php", call -> {
            JSONArray sites = new JSONArray();
            if (call.param("user_id").isEmpty()) {
                for (State.Site site : state.allSites()) sites.put(location(site, ""));
            } else {
                for (Location l : locations(call.param("user_id"))) sites.put(location(state.site(l.siteKey), l.userSitesId));
            }
            return StubServer.Reply.json(new JSONObject().put("sites", sites));
        });

        server.route("POST", E + "addLocation.php", call -> {
            State.User user = state.userById(call.param("user_id"));
            if (user == null || !user.sessionKey.equals(call.param("session_key"))) return LegacyRoutes.flag(0, "Please first logged in.");
            State.Site site = siteById(state, call.param("site_id"));
            if (site == null) return StubServer.Reply.json(400, new JSONObject().put("error", "Unknown location."));
            synchronized (this) {
                List<Location> mine = locations.computeIfAbsent(user.id, k -> new ArrayList<>());
                for (Location l : mine) if (l.siteKey.equals(site.siteKey)) return LegacyRoutes.flag(0, "This location is already on your list.");
                Location l = new Location();
                l.userSitesId = String.valueOf(nextLocationId++);
                l.siteKey = site.siteKey;
                mine.add(l);
            }
            return LegacyRoutes.flag(1, "Location added.");
        });

        server.route("POST", E + "deleteUserLocation.php", call -> {
            State.Site site = siteById(state, call.param("site_id"));
            boolean removed;
            synchronized (this) {
                removed = locations.getOrDefault(call.param("user_id"), new ArrayList<>()).removeIf(l ->
                        l.userSitesId.equals(call.param("user_sites_id")) && site != null && l.siteKey.equals(site.siteKey));
            }
            return removed ? LegacyRoutes.flag(1, "Location deleted.") : LegacyRoutes.flag(0, "Location not found.");
        });
    }

    /** Adds the site to the user's account (an AccessRoutes tenancy); the reason when it is already there. */
    private static String addTenancy(StubServer server, State.User user, State.Site site, String accessCode) {
        AccessRoutes.AccessState access = AccessRoutes.state(server);
        synchronized (access) {
            if (site.siteKey.equals(user.siteKey)) return "This site is already on your account.";
            for (AccessRoutes.Tenancy t : access.tenancies) {
                if (t.userId.equals(user.id) && t.siteKey.equals(site.siteKey)) return "This site is already on your account.";
            }
            access.addTenancy(user.id, site.siteKey, accessCode);
        }
        return null;
    }

    private synchronized List<Location> locations(String userId) {
        return new ArrayList<>(locations.getOrDefault(userId, new ArrayList<>()));
    }

    /** The site with this id: its code, else its key. */
    private static State.Site siteById(State state, String id) {
        for (State.Site site : state.allSites()) {
            if (id.equals(site.siteCode == null || site.siteCode.isEmpty() ? site.siteKey : site.siteCode)) return site;
        }
        return null;
    }

    private static JSONObject location(State.Site site, String userSitesId) throws Exception {
        String id = site.siteCode == null || site.siteCode.isEmpty() ? site.siteKey : site.siteCode;
        return new JSONObject().put("site_id", id).put("user_sites_id", userSitesId).put("site_name", site.name)
                .put("street_address", site.street).put("city", site.city).put("state", site.stateName).put("zip", site.zip);
    }
}
