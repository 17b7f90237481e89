/*
 Replacement server, Access family (stand-in, not the real service): what the signed-in Access
 screens call. Each site of State may have doors and gates (with their hours and beacon settings),
 units, business hours, a geofence radius and an enabled flag; a user rents at the site they
 enrolled at (their access code, which is also their keypad code) and at any tenancy added here.
 Opening a door is checked (signed in, renting there, not suspended, door allowed) and recorded as
 activity, which the site detail lists as its recent gate events.

 Legacy (form posts, "Please first logged in" when user_id and session_key don't match):
   POST /easycode/getUserDetails.php, SiteDetails.php, opening_time.php, keypad_code.php
 Cloud (Bearer token of CloudRoutes' /v2/authtoken; 400 with a "Message" when refused):
   GET /v2/ecaccesspoints, /v2/ecunits, /v2/ecsites[/], /v2/ecslusers, /v2/ecuser[/],
   GET /v2/ecsites/{SiteCode}, .../ecslusers, .../ecevents, .../eccards,
   POST /v2/ecsites/{SiteCode}/ecaccesspoints/{DeviceID}/activate

 A run seeds it from the JSON file that the system property stubserver.access.data names:
 {"sites":[{"site_key":"1234567890","radius":1000,"enabled":true,"open":"08:00 AM","close":"06:00 PM",
   "doors":[{"id":"D1","name":"Front gate","icon":0,"beacon_sample_rate":0}],
   "units":[{"name":"A12","has_lock":true,"locked":true,"has_alarm":true,"alarm_enabled":true}]}]}
*/
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class AccessRoutes implements StubServer.Family {

    static final String E = "/easycode/";
    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    static final String[] ICONS = {"gateicon", "gateicon", "interioricon", "garageicon", "elevatoricon"};
    private static final Map<StubServer, AccessState> STATES = new WeakHashMap<>();

    public static class Door {
        public String id, name;
        /** 0/1 gate, 2 interior, 3 garage, 4 elevator */
        public int icon;
        /** HH:mm:ss; 00:00:00 to 23:59:59 is all day */
        public String openTime = "00:00:00", closeTime = "23:59:59";
        public boolean allowed = true;
        /** 0 = no beacon; else the samples averaged before the door opens by itself */
        public int beaconSampleRate, beaconStrength = 55, beaconResetSec = 30;
    }

    public static class Unit {
        public String name;
        public boolean hasLock, locked, hasAlarm, alarmEnabled, inAlarm, suspended;
    }

    public static class SiteAccess {
        public double radius = 1000;
        public boolean enabled = true;
        /** the business hours of every day, hh:mm a */
        public String open = "12:00 AM", close = "11:59 PM";
        public String logo = "", paymentUrl = "", website = "";
        public final List<Door> doors = new ArrayList<>();
        public final List<Unit> units = new ArrayList<>();
    }

    public static class Tenancy {
        public String userId, siteKey, accessCode;
        public boolean suspended;
    }

    public static class Opening {
        public String userId, siteKey, doorId, doorName, activation;
        public final Date time = new Date();
    }

    public static class AccessState {
        public final Map<String, SiteAccess> sites = new LinkedHashMap<>();
        public final List<Tenancy> tenancies = new ArrayList<>();
        public final List<Opening> openings = new ArrayList<>();

        /** The doors, units and hours of a site of State, made on first use. */
        public synchronized SiteAccess site(String siteKey) {
            return sites.computeIfAbsent(siteKey, k -> new SiteAccess());
        }

        public synchronized Door addDoor(String siteKey, String id, String name) {
            Door door = new Door();
            door.id = id;
            door.name = name;
            site(siteKey).doors.add(door);
            return door;
        }

        public synchronized Unit addUnit(String siteKey, String name) {
            Unit unit = new Unit();
            unit.name = name;
            site(siteKey).units.add(unit);
            return unit;
        }

        public synchronized Tenancy addTenancy(String userId, String siteKey, String accessCode) {
            Tenancy tenancy = new Tenancy();
            tenancy.userId = userId;
            tenancy.siteKey = siteKey;
            tenancy.accessCode = accessCode;
            tenancies.add(tenancy);
            return tenancy;
        }

        public synchronized List<Opening> openings() {
            return new ArrayList<>(openings);
        }

        synchronized void load(String json) throws Exception {
            JSONArray list = new JSONObject(json).optJSONArray("sites");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                SiteAccess site = site(s.getString("site_key"));
                site.radius = s.optDouble("radius", site.radius);
                site.enabled = s.optBoolean("enabled", true);
                site.open = s.optString("open", site.open);
                site.close = s.optString("close", site.close);
                JSONArray doors = s.optJSONArray("doors");
                for (int j = 0; doors != null && j < doors.length(); j++) {
                    JSONObject d = doors.getJSONObject(j);
                    Door door = addDoor(s.getString("site_key"), d.getString("id"), d.optString("name"));
                    door.icon = d.optInt("icon");
                    door.beaconSampleRate = d.optInt("beacon_sample_rate");
                }
                JSONArray units = s.optJSONArray("units");
                for (int j = 0; units != null && j < units.length(); j++) {
                    JSONObject u = units.getJSONObject(j);
                    Unit unit = addUnit(s.getString("site_key"), u.getString("name"));
                    unit.hasLock = u.optBoolean("has_lock");
                    unit.locked = u.optBoolean("locked");
                    unit.hasAlarm = u.optBoolean("has_alarm");
                    unit.alarmEnabled = u.optBoolean("alarm_enabled");
                }
            }
        }
    }

    private final AccessState access = new AccessState();
    private State state;

    /** The Access state of a started server. */
    public static synchronized AccessState state(StubServer server) {
        return STATES.get(server);
    }

    @Override
    public void register(StubServer server) {
        state = server.state();
        synchronized (AccessRoutes.class) {
            STATES.put(server, access);
        }
        String data = System.getProperty("stubserver.access.data");
        if (data != null) {
            try {
                access.load(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("stubserver.access.data: " + e, e);
            }
        }

        server.route("POST", E + "getUserDetails.php", call -> {
            State.User user = signedIn(call);
            if (user == null) return notLoggedIn();
            JSONArray sites = new JSONArray();
            for (Tenancy t : tenancies(user)) sites.put(legacySite(t));
            return StubServer.Reply.json(new JSONObject().put("getUserDetails", sites).put("config_array", new JSONArray()));
        });

        server.route("POST", E + "SiteDetails.php", call -> {
            State.User user = signedIn(call);
            if (user == null) return notLoggedIn();
            Tenancy t = tenancy(user, call.param("site_id"));
            JSONArray rows = new JSONArray();
            if (t != null) rows.put(siteDetail(user, t));
            return StubServer.Reply.json(new JSONObject().put("SiteDetails", rows).put("config_array", new JSONArray()));
        });

        server.route("POST", E + "opening_time.php", call -> {
            State.User user = signedIn(call);
            if (user == null) return notLoggedIn();
            String refusal = open(user, call.param("site_id"), call.param("door_id"), call.param("activation_type"));
            return LegacyRoutes.flag(refusal == null ? 1 : 0, refusal == null ? "Device Activated" : refusal);
        });

        server.route("POST", E + "keypad_code.php", call -> {
            State.User user = state.userById(call.param("user_id"));
            if (user == null || !user.password.equals(call.param("password"))) return LegacyRoutes.flag(0, "Incorrect password.");
            Tenancy t = tenancy(user, call.param("site_id"));
            if (t == null) return LegacyRoutes.flag(0, "You do not rent at this site.");
            State.Site site = state.site(t.siteKey);
            return StubServer.Reply.json(LegacyRoutes.flagJson(1, "").put("user_data", new JSONObject()
                    .put("access_code", t.accessCode).put("site_name", site.name).put("street_address", site.street)));
        });

        server.route("GET", "/v2/ecaccesspoints", call -> cloud(call, user -> {
            JSONArray points = new JSONArray();
            for (Tenancy t : tenancies(user)) {
                State.Site site = state.site(t.siteKey);
                for (Door door : access.site(t.siteKey).doors) {
                    points.put(new JSONObject().put("SiteCode", siteId(site)).put("DeviceID", door.id)
                            .put("DeviceDescription", door.name).put("SortOrder", String.valueOf(points.length()))
                            .put("iBeaconStrengthPercentage", String.valueOf(door.beaconStrength))
                            .put("iBeaconSampleRate", String.valueOf(door.beaconSampleRate))
                            .put("iBeaconTriggerResetSec", String.valueOf(door.beaconResetSec))
                            .put("iBeaconEnabled", door.beaconSampleRate > 0).put("TimeZoneOffsetMinutes", 0)
                            .put("DeviceOpen", "2024-01-01T" + door.openTime + "Z").put("DeviceClose", "2024-01-01T" + door.closeTime + "Z")
                            .put("KeypadIconID", String.valueOf(door.icon)));
                }
            }
            return points;
        }));

        server.route("GET", "/v2/ecunits", call -> cloud(call, user -> {
            JSONArray units = new JSONArray();
            for (Tenancy t : tenancies(user)) {
                for (Unit unit : access.site(t.siteKey).units) {
                    units.put(new JSONObject().put("SiteCode", siteId(state.site(t.siteKey))).put("UnitName", unit.name)
                            .put("HasDoorboss", unit.hasLock).put("HasDoorAlarm", unit.hasAlarm)
                            .put("DoorAlarmEnabled", unit.alarmEnabled).put("DoorbossLocked", unit.locked)
                            .put("InAlarmState", unit.inAlarm).put("UnitSuspended", unit.suspended ? "yes" : "no"));
                }
            }
            return units;
        }));

        StubServer.Handler sites = call -> cloud(call, user -> {
            JSONArray list = new JSONArray();
            for (Tenancy t : tenancies(user)) list.put(cloudSite(t));
            return list;
        });
        server.route("GET", "/v2/ecsites", sites);

        server.route("GET", "/v2/ecslusers", call -> cloud(call, user -> {
            JSONArray list = new JSONArray();
            for (Tenancy t : tenancies(user)) list.put(slUser(t));
            return list;
        }));

        StubServer.Handler ecuser = call -> cloud(call, user -> new JSONArray().put(new JSONObject()
                .put("NotificationMedium", user.notificationMedium.matches("[0-3]") ? Integer.parseInt(user.notificationMedium) : 1)
                .put("FirstName", user.firstName).put("LastName", user.lastName)));
        server.route("GET", "/v2/ecuser", ecuser);
        server.route("GET", "/v2/ecuser/", ecuser);

        // /v2/ecsites/ (all), /v2/ecsites/{SiteCode}[/ecslusers|/ecevents|/eccards]
        server.route("GET", "/v2/ecsites/", call -> {
            if (call.rest().isEmpty()) return sites.handle(call);
            return cloud(call, user -> {
                Tenancy t = tenancy(user, call.restPart(0));
                if (t == null) throw new Refusal("You do not rent at this site.");
                String part = call.rest().contains("/") ? call.restPart(1) : "";
                switch (part) {
                    case "": return new JSONArray().put(cloudSite(t));
                    case "ecslusers": return new JSONArray().put(slUser(t));
                    case "eccards": return new JSONArray().put(new JSONObject().put("AccessCode", t.accessCode));
                    case "ecevents":
                        JSONArray events = new JSONArray();
                        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                        for (Opening o : access.openings()) {
                            if (o.siteKey.equals(t.siteKey)) {
                                events.put(new JSONObject().put("Title", o.doorName).put("EventDateLocal", local.format(o.time)).put("EventGroup", "1"));
                            }
                        }
                        return events;
                    default: throw new Refusal("Not found.");
                }
            });
        });

        server.route("POST", "/v2/ecsites/", call -> {
            State.User user = CloudRoutes.bearer(state, call);
            if (user == null) return CloudRoutes.message(400, "Authorization has been denied for this request.");
            if (!call.rest().matches("[^/]+/ecaccesspoints/[^/]+/activate")) return StubServer.Reply.text(404, "No route");
            String refusal = open(user, call.restPart(0), call.restPart(2), "Button");
            if (refusal != null) return CloudRoutes.message(400, refusal);
            return StubServer.Reply.json(new JSONObject().put("ResultCode", "0").put("ResultDesc", "Device Activated"));
        });
    }

    interface CloudAnswer {
        JSONArray answer(State.User user) throws Exception;
    }

    static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    private StubServer.Reply cloud(StubServer.Call call, CloudAnswer answer) throws Exception {
        State.User user = CloudRoutes.bearer(state, call);
        if (user == null) return CloudRoutes.message(400, "Authorization has been denied for this request.");
        try {
            return new StubServer.Reply(200, "application/json; charset=utf-8", answer.answer(user).toString());
        } catch (Refusal r) {
            return CloudRoutes.message(400, r.getMessage());
        }
    }

    private State.User signedIn(StubServer.Call call) {
        State.User user = state.userById(call.param("user_id"));
        return user != null && user.sessionKey.equals(call.param("session_key")) ? user : null;
    }

    private static StubServer.Reply notLoggedIn() {
        return StubServer.Reply.text(200, "Please first logged in.");
    }

    /** Where the user rents: the site they enrolled at, then the tenancies added. */
    List<Tenancy> tenancies(State.User user) {
        List<Tenancy> list = new ArrayList<>();
        if (state.site(user.siteKey) != null) {
            Tenancy own = new Tenancy();
            own.userId = user.id;
            own.siteKey = user.siteKey;
            own.accessCode = user.accessCode;
            list.add(own);
        }
        synchronized (access) {
            for (Tenancy t : access.tenancies) {
                if (t.userId.equals(user.id) && state.site(t.siteKey) != null) {
                    list.removeIf(own -> own.siteKey.equals(t.siteKey));
                    list.add(t);
                }
            }
        }
        return list;
    }

    /** The user's tenancy at the site with this id (site code, else site key), or null. */
    private Tenancy tenancy(State.User user, String siteId) {
        for (Tenancy t : tenancies(user)) if (siteId(state.site(t.siteKey)).equals(siteId)) return t;
        return null;
    }

    private static String siteId(State.Site site) {
        return site.siteCode == null || site.siteCode.isEmpty() ? site.siteKey : site.siteCode;
    }

    /** Opens a door for the user and records it; the reason when refused. */
    private String open(State.User user, String siteId, String doorId, String activation) {
        Tenancy t = tenancy(user, siteId);
        if (t == null) return "You do not rent at this site.";
        if (t.suspended) return "Your account at this site is suspended.";
        if (!access.site(t.siteKey).enabled) return "Access to this site is disabled.";
        synchronized (access) {
            for (Door door : access.site(t.siteKey).doors) {
                if (door.id.equals(doorId)) {
                    if (!door.allowed) return "You may not open " + door.name + ".";
                    Opening o = new Opening();
                    o.userId = user.id;
                    o.siteKey = t.siteKey;
                    o.doorId = door.id;
                    o.doorName = door.name;
                    o.activation = activation;
                    access.openings.add(o);
                    return null;
                }
            }
        }
        return "Unknown device.";
    }

    private boolean openNow(SiteAccess site) {
        try {
            SimpleDateFormat hours = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            String now = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            return now.compareTo(hm.format(hours.parse(site.open))) > 0 && now.compareTo(hm.format(hours.parse(site.close))) < 0;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    private JSONObject legacySite(Tenancy t) throws Exception {
        State.Site site = state.site(t.siteKey);
        SiteAccess sa = access.site(t.siteKey);
        String payment = t.suspended ? "yes" : "no";
        JSONObject o = new JSONObject().put("site_id", siteId(site)).put("site_name", site.name)
                .put("street_address", site.street).put("opening", sa.open).put("closing", sa.close)
                .put("gate_flag", openNow(sa) ? "1" : "0").put("user_payment", payment).put("WasDeleted", "0")
                .put("latitude", String.valueOf(site.latitude)).put("longitude", String.valueOf(site.longitude))
                .put("meters_distance", String.valueOf(sa.radius))
                .put("driving_latitude", String.valueOf(site.latitude)).put("driving_longitude", String.valueOf(site.longitude))
                .put("office_phone", site.phone).put("site_logo", sa.logo).put("site_key", site.siteKey);
        if (!sa.doors.isEmpty()) {
            JSONArray doors = new JSONArray();
            for (Door door : sa.doors) {
                String image = "file:///android_asset/" + ICONS[door.icon >= 0 && door.icon < ICONS.length ? door.icon : 0] + ".png";
                doors.put(new JSONObject().put("id", door.id).put("name", door.name).put("action", "Tap to open")
                        .put("rowaccess_access", door.allowed ? "yes" : "no").put("user_payment", payment)
                        .put("siteid", siteId(site)).put("door_open_image", image).put("door_close_image", image)
                        .put("OpenTime", door.openTime).put("CloseTime", door.closeTime)
                        .put("Beacon_Sample_Rate", String.valueOf(door.beaconSampleRate))
                        .put("Beacon_Trigger_RSSI", String.valueOf(door.beaconStrength / 2 + 33))
                        .put("Beacon_Trigger_Reset_Sec", String.valueOf(door.beaconResetSec))
                        .put("sort_order", String.valueOf(doors.length())).put("ObjectId", door.id).put("WasDeleted", "0"));
            }
            o.put("storage_accesses", doors);
        }
        JSONArray units = new JSONArray();
        for (Unit unit : sa.units) {
            units.put(new JSONObject().put("unit_number", unit.name).put("electronic_lock", unit.hasLock ? "yes" : "No")
                    .put("hasLocks", yes(unit.hasLock)).put("isLocked", yes(unit.locked)).put("hasOverlocks", yes(unit.hasLock))
                    .put("alarmActive", yes(unit.alarmEnabled)).put("alarm_trig", yes(unit.inAlarm))
                    .put("user_payment", yes(unit.suspended)).put("latitude", String.valueOf(site.latitude))
                    .put("longitude", String.valueOf(site.longitude)).put("meters_distance", String.valueOf(sa.radius)));
        }
        return o.put("user_units", units);
    }

    private JSONObject siteDetail(State.User user, Tenancy t) throws Exception {
        State.Site site = state.site(t.siteKey);
        SiteAccess sa = access.site(t.siteKey);
        JSONArray hours = new JSONArray();
        for (String day : DAYS) {
            hours.put(new JSONObject().put("day", day).put("open", sa.open).put("close", sa.close)
                    .put(day.substring(0, 3).toLowerCase(Locale.ENGLISH) + "_open", "Y"));
        }
        JSONArray gates = new JSONArray();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.US);
        for (Opening o : access.openings()) {
            if (o.siteKey.equals(t.siteKey)) {
                gates.put(new JSONObject().put("name", o.doorName).put("date", date.format(o.time)).put("time", time.format(o.time)).put("action", "OPEN"));
            }
        }
        boolean open = openNow(sa);
        return new JSONObject().put("site_id", siteId(site)).put("site_name", site.name).put("site_description", site.name)
                .put("site_logo", sa.logo).put("street_address", site.street).put("city", site.city).put("state", site.stateName)
                .put("zip", site.zip).put("office_phone", site.phone).put("latitude", String.valueOf(site.latitude))
                .put("longitude", String.valueOf(site.longitude)).put("web_address", sa.website)
                .put("user_firstname", user.firstName).put("user_lastname", user.lastName)
                .put("gate_flag", open ? "1" : "0").put("site_status", open ? "OPEN" : "CLOSED")
                .put("opening", sa.open).put("closing", sa.close).put("user_payment", t.suspended ? "yes" : "no")
                .put("hoursDetails", hours).put("gate_details", gates);
    }

    private JSONObject cloudSite(Tenancy t) throws Exception {
        State.Site site = state.site(t.siteKey);
        SiteAccess sa = access.site(t.siteKey);
        JSONArray hours = new JSONArray();
        for (String day : DAYS) hours.put(new JSONObject().put("DayofWeek", day).put("OpenLocalTime", sa.open).put("CloseLocalTime", sa.close));
        return new JSONObject().put("Name", site.name).put("PhoneNumberCC", "1").put("Address", site.street)
                .put("PhoneNumber", site.phone).put("SiteKey", site.siteKey).put("SiteCode", siteId(site))
                .put("GeofenceCenterLatitude", site.latitude).put("GeofenceCenterLongitude", site.longitude)
                .put("DrivingDirectionsLatitude", site.latitude).put("DrivingDirectionsLongitude", site.longitude)
                .put("CompanyLogoURL", sa.logo).put("GeofenceRadiusInMeters", sa.radius).put("BeatAvailable", false)
                .put("IsEnabled", sa.enabled).put("PaymentURL", sa.paymentUrl).put("WebsiteURL", sa.website)
                .put("BusinessHours", hours);
    }

    private JSONObject slUser(Tenancy t) throws Exception {
        return new JSONObject().put("SiteCode", siteId(state.site(t.siteKey))).put("IsSuspended", t.suspended);
    }

    private static String yes(boolean value) {
        return value ? "yes" : "no";
    }
}
