/*
 Replacement server state (stand-in, not the real service): the sites, tenants (access code and
 last name), invitations and users the server holds, in memory. load() reads them from JSON:
 {"sites":[{"site_key":"1234567890","site_code":"S1","site_name":"...","street_address":"...",
   "city":"...","state":"...","zip":"...","office_phone":"...","company":"...","latitude":0.0,
   "longitude":0.0,"cloud":true,"tenants":[{"access_code":"1234","last_name":"Doe"}]}],
  "invitations":[{"invitation_code":"INV1","site_key":"1234567890","access_code":"1234","expired":false,
   "email":"a@b.example","phone_number":"5551234567"}]}
 What the server sends (reset links, invitation codes) goes to outbox, as a mail or text service would.
*/
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {

    public static class Site {
        public String siteKey, siteCode, name = "", street = "", city = "", stateName = "", zip = "", phone = "", company = "";
        public double latitude, longitude;
        public boolean cloud;
        /** access code -> tenant last name */
        public final Map<String, String> tenants = new LinkedHashMap<>();
    }

    public static class Invitation {
        public String code, siteKey, accessCode, email = "", phone = "";
        public boolean expired;
    }

    /** A message the server sent (email or text message): to whom and what. */
    public static class Message {
        public final String to, text;

        Message(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    public static class User {
        // The shape of a lock-system invitation code (four groups of four, the first character the
        // enrolment environment's code, 0): the app activates its lock SDK with a cloud user's id
        // (MyApplication.startBeatCheck).
        public final String id = ("0" + UUID.randomUUID().toString().replace("-", "").substring(0, 15)).toUpperCase()
                .replaceAll("(.{4})(?!$)", "$1-");
        public String email = "", password = "", phone = "", country = "", siteKey = "", accessCode = "",
                firstName = "", lastName = "", notificationMedium = "", deviceToken = "";
        public final String sessionKey = UUID.randomUUID().toString();
        public String resetToken = "";
        public boolean cloud, confirmed;
    }

    public final Map<String, Site> sites = new LinkedHashMap<>();
    public final Map<String, Invitation> invitations = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Message> outbox = new ArrayList<>();
    /** bearer token -> user */
    public final Map<String, User> tokens = new LinkedHashMap<>();

    public synchronized Site addSite(String siteKey, String siteCode, String name, boolean cloud) {
        Site site = new Site();
        site.siteKey = siteKey;
        site.siteCode = siteCode;
        site.name = name;
        site.cloud = cloud;
        sites.put(siteKey, site);
        return site;
    }

    public synchronized Invitation addInvitation(String code, String siteKey, String accessCode, boolean expired) {
        Invitation invitation = new Invitation();
        invitation.code = code;
        invitation.siteKey = siteKey;
        invitation.accessCode = accessCode;
        invitation.expired = expired;
        invitations.put(code, invitation);
        return invitation;
    }

    public synchronized Site site(String siteKey) {
        return sites.get(siteKey);
    }

    /** The site whose tenant has this access code and last name (case-insensitive), or null. */
    public synchronized Site tenantSite(String siteKey, String accessCode, String lastName) {
        Site site = sites.get(siteKey);
        if (site == null) return null;
        String last = site.tenants.get(accessCode);
        return last != null && last.equalsIgnoreCase(lastName.trim()) ? site : null;
    }

    public synchronized User user(String email) {
        return users.get(email.trim().toLowerCase());
    }

    public synchronized User addUser(String email) {
        User user = new User();
        user.email = email.trim();
        users.put(user.email.toLowerCase(), user);
        return user;
    }

    public synchronized User userById(String id) {
        for (User u : users.values()) if (u.id.equals(id)) return u;
        return null;
    }

    public synchronized String newToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    public synchronized void send(String to, String text) {
        outbox.add(new Message(to, text));
    }

    /** The last message sent to this address, or null. */
    public synchronized Message lastMessageTo(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).to.equalsIgnoreCase(to)) return outbox.get(i);
        return null;
    }

    public synchronized List<Site> allSites() {
        return new ArrayList<>(sites.values());
    }

    public synchronized void load(String json) throws Exception {
        JSONObject root = new JSONObject(json);
        JSONArray siteList = root.optJSONArray("sites");
        for (int i = 0; siteList != null && i < siteList.length(); i++) {
            JSONObject s = siteList.getJSONObject(i);
            Site site = addSite(s.getString("site_key"), s.optString("site_code"), s.optString("site_name"), s.optBoolean("cloud"));
            site.street = s.optString("street_address");
            site.city = s.optString("city");
            site.stateName = s.optString("state");
            site.zip = s.optString("zip");
            site.phone = s.optString("office_phone");
            site.company = s.optString("company");
            site.latitude = s.optDouble("latitude", 0);
            site.longitude = s.optDouble("longitude", 0);
            JSONArray tenants = s.optJSONArray("tenants");
            for (int j = 0; tenants != null && j < tenants.length(); j++) {
                site.tenants.put(tenants.getJSONObject(j).getString("access_code"), tenants.getJSONObject(j).getString("last_name"));
            }
        }
        JSONArray invitationList = root.optJSONArray("invitations");
        for (int i = 0; invitationList != null && i < invitationList.length(); i++) {
            JSONObject inv = invitationList.getJSONObject(i);
            Invitation invitation = addInvitation(inv.getString("invitation_code"), inv.getString("site_key"), inv.optString("access_code"), inv.optBoolean("expired"));
            invitation.email = inv.optString("email");
            invitation.phone = inv.optString("phone_number");
        }
    }
}
