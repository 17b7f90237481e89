/*
 Replacement server, Units and Activity family (stand-in, not the real service): what the signed-in
 Units and Activity screens call, from the state of AccessRoutes (sites, units, tenancies and the
 door openings it records) and its own: the balance a user owes at a site and the unit alarm events.
 The activity log is the user's own openings and the alarm events of the units at their sites.

 Legacy (form posts, "Please first logged in" when user_id and session_key don't match):
   POST /easycode/get_all_unit_data.php, userActivity.php, singleSite_userActivity.php,
        userOnedayActivity.php (openings of one day at one site), userOnedayActivityEvents.php (events),
        logout.php (the Activity screens' own sign-out: flag 1 for a signed-in user)
 Cloud (Bearer token): GET /v2/ecevents (openings and events of the user's sites)
*/
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class UnitActivityRoutes implements StubServer.Family {

    private static final Map<StubServer, UnitActivityState> STATES = new WeakHashMap<>();

    /** An alarm raised at a unit. */
    public static class Event {
        public String siteKey, unitName, title;
        public final Date time = new Date();
    }

    public static class UnitActivityState {
        /** userId + "/" + siteKey -> amount owed, e.g. "25.00" */
        public final Map<String, String> balances = new LinkedHashMap<>();
        public final List<Event> events = new ArrayList<>();
        /** the users who signed out through logout.php, in order */
        public final List<String> logouts = new ArrayList<>();

        public synchronized void setBalance(String userId, String siteKey, String amount) {
            balances.put(userId + "/" + siteKey, amount);
        }

        synchronized String balance(String userId, String siteKey) {
            return balances.getOrDefault(userId + "/" + siteKey, "0.00");
        }

        /** Raises a unit's alarm and records it as an event. */
        public synchronized Event addEvent(AccessRoutes.Unit unit, String siteKey, String title) {
            unit.inAlarm = true;
            Event event = new Event();
            event.siteKey = siteKey;
            event.unitName = unit.name;
            event.title = title;
            events.add(event);
            return event;
        }

        synchronized List<Event> events() {
            return new ArrayList<>(events);
        }
    }

    /** The Units and Activity state of a started server. */
    public static synchronized UnitActivityState state(StubServer server) {
        return STATES.get(server);
    }

    private final UnitActivityState own = new UnitActivityState();
    private StubServer server;

    /** One thing that happened at a site: an opening or an event. */
    private static class Entry {
        State.Site site;
        AccessRoutes.Opening opening;
        Event event;

        Date time() {
            return opening != null ? opening.time : event.time;
        }
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        synchronized (UnitActivityRoutes.class) {
            STATES.put(server, own);
        }

        server.route("POST", AccessRoutes.E + "get_all_unit_data.php", call -> {
            AccessRoutes access = AccessRoutes.routes(server);
            State.User user = access.signedIn(call);
            if (user == null) return AccessRoutes.notLoggedIn();
            JSONArray sites = new JSONArray();
            for (AccessRoutes.Tenancy t : access.tenancies(user)) sites.put(unitSite(user, t));
            return StubServer.Reply.json(new JSONObject().put("unitactivity", sites).put("config_array", new JSONArray()));
        });

        server.route("POST", AccessRoutes.E + "userActivity.php", call -> activityLog(call, null));
        server.route("POST", AccessRoutes.E + "singleSite_userActivity.php", call -> activityLog(call, call.param("site_id")));
        server.route("POST", AccessRoutes.E + "userOnedayActivity.php", call -> oneDay(call, false));
        server.route("POST", AccessRoutes.E + "userOnedayActivityEvents.php", call -> oneDay(call, true));

        server.route("POST", AccessRoutes.E + "logout.php", call -> {
            State.User user = AccessRoutes.routes(server).signedIn(call);
            if (user == null) return AccessRoutes.notLoggedIn();
            synchronized (own) {
                own.logouts.add(user.id);
            }
            return LegacyRoutes.flag(1, "Logged out.");
        });

        server.route("GET", "/v2/ecevents", call -> {
            AccessRoutes access = AccessRoutes.routes(server);
            return access.cloud(call, user -> {
                JSONArray list = new JSONArray();
                SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                String name = (user.firstName + " " + user.lastName).trim();
                for (Entry e : entries(user, null)) {
                    boolean alarm = e.event != null;
                    list.put(new JSONObject().put("DeviceName", alarm ? e.event.unitName : e.opening.doorName)
                            .put("EventGroup", alarm ? "2" : "1").put("EventDateLocal", local.format(e.time()))
                            .put("EventName", alarm ? "Alarm" : "Access granted").put("SiteCode", AccessRoutes.siteId(e.site))
                            .put("UserName", alarm ? "" : name).put("EventType", alarm ? "UNIT" : "DOOR")
                            .put("Title", alarm ? e.event.title : "Door opened").put("UnitName", alarm ? e.event.unitName : ""));
                }
                return list;
            });
        });
    }

    private JSONObject unitSite(State.User user, AccessRoutes.Tenancy t) throws Exception {
        AccessRoutes.AccessState access = AccessRoutes.state(server);
        State.Site site = server.state().site(t.siteKey);
        AccessRoutes.SiteAccess sa = access.site(t.siteKey);
        JSONArray units = new JSONArray();
        for (AccessRoutes.Unit unit : sa.units) {
            boolean suspended = unit.suspended || t.suspended;
            units.put(new JSONObject().put("unit_number", unit.name).put("electronic_lock", unit.hasLock ? "yes" : "No")
                    .put("hasLocks", yes(unit.hasLock)).put("isLocked", yes(unit.locked)).put("hasOverlocks", yes(unit.hasLock))
                    .put("alarmActive", yes(unit.alarmEnabled)).put("alarm_trig", yes(unit.inAlarm))
                    .put("user_payment", yes(suspended)).put("site_unit_payment", yes(!suspended))
                    .put("latitude", String.valueOf(site.latitude)).put("longitude", String.valueOf(site.longitude))
                    .put("meters_distance", String.valueOf(sa.radius)).put("payment_link", sa.paymentUrl));
        }
        return new JSONObject().put("site_name", site.name).put("street_address", site.street).put("site_logo", AccessRoutes.logo(sa))
                .put("billing_amount", own.balance(user.id, t.siteKey)).put("payment_link", sa.paymentUrl)
                .put("user_units", units);
    }

    /** The user's openings and their sites' unit events, newest first; of one site when siteId is given. */
    private List<Entry> entries(State.User user, String siteId) {
        AccessRoutes access = AccessRoutes.routes(server);
        List<Entry> list = new ArrayList<>();
        for (AccessRoutes.Tenancy t : access.tenancies(user)) {
            State.Site site = server.state().site(t.siteKey);
            if (siteId != null && !AccessRoutes.siteId(site).equals(siteId)) continue;
            for (AccessRoutes.Opening o : AccessRoutes.state(server).openings()) {
                if (o.siteKey.equals(t.siteKey) && o.userId.equals(user.id)) {
                    Entry e = new Entry();
                    e.site = site;
                    e.opening = o;
                    list.add(e);
                }
            }
            for (Event ev : own.events()) {
                if (ev.siteKey.equals(t.siteKey)) {
                    Entry e = new Entry();
                    e.site = site;
                    e.event = ev;
                    list.add(e);
                }
            }
        }
        list.sort((a, b) -> b.time().compareTo(a.time()));
        return list;
    }

    private StubServer.Reply activityLog(StubServer.Call call, String siteId) throws Exception {
        AccessRoutes access = AccessRoutes.routes(server);
        State.User user = access.signedIn(call);
        if (user == null) return AccessRoutes.notLoggedIn();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.US);
        JSONArray rows = new JSONArray();
        for (Entry e : entries(user, siteId)) {
            boolean alarm = e.event != null;
            rows.put(new JSONObject().put("creat_date", date.format(e.time())).put("creat_time", time.format(e.time()))
                    .put("activity_date", date.format(e.time())).put("site_id", AccessRoutes.siteId(e.site))
                    .put("site_name", e.site.name).put("first_name", alarm ? e.event.unitName : user.firstName)
                    .put("last_name", alarm ? e.event.title : user.lastName)
                    .put("action_logo", alarm ? "NoImage" : "file:///android_asset/gateicon.png")
                    .put("activity_type_action", alarm ? "events" : "door"));
        }
        return StubServer.Reply.json(new JSONObject().put("userActivity", rows).put("config_array", new JSONArray()));
    }

    /** One day's openings (or unit events) at one site. */
    private StubServer.Reply oneDay(StubServer.Call call, boolean events) throws Exception {
        AccessRoutes access = AccessRoutes.routes(server);
        State.User user = access.signedIn(call);
        if (user == null) return AccessRoutes.notLoggedIn();
        String day = call.param("activity_date");
        AccessRoutes.Tenancy t = access.tenancy(user, call.param("site_id"));
        if (t == null) return StubServer.Reply.json(400, new JSONObject().put("error", "You do not rent at this site."));
        State.Site site = server.state().site(t.siteKey);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.US);
        JSONArray rows = new JSONArray();
        for (Entry e : entries(user, AccessRoutes.siteId(site))) {
            if ((e.event != null) != events || !date.format(e.time()).equals(day)) continue;
            JSONObject row = new JSONObject().put("activity_date", day).put("creat_time", time.format(e.time()));
            if (events) {
                row.put("activity_type", "UNIT").put("gate_name", e.event.unitName).put("username", e.event.title)
                        .put("action_logo", "NoImage").put("action", "Alarm");
            } else {
                row.put("activity_type", "DOOR").put("gate_name", e.opening.doorName)
                        .put("username", (user.firstName + " " + user.lastName).trim())
                        .put("action_logo", "file:///android_asset/gateicon.png").put("action", "Open");
            }
            rows.put(row);
        }
        JSONObject useractivity = new JSONObject().put("site_name", site.name).put("street_address", site.street)
                .put("city", site.city).put("state", site.stateName).put("zip", site.zip)
                .put(events ? "day" : "show_day", day).put("site_logo", AccessRoutes.logo(AccessRoutes.state(server).site(t.siteKey)))
                .put("onedayactivity", rows);
        return StubServer.Reply.json(new JSONObject().put("useractivity", useractivity));
    }

    private static String yes(boolean value) {
        return value ? "yes" : "no";
    }
}
