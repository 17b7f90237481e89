package com.selteno.fragment.bottomnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selteno.AppTestSupport;
import com.selteno.activity.MainActivity;
import com.selteno.R;
import com.selteno.adapter.MyActivityListAdapter;
import com.selteno.adapter.MyUnitListAdapter;
import com.selteno.utils.AppSession;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import stubserver.AccessRoutes;
import stubserver.State;
import stubserver.StubServer;
import stubserver.UnitActivityRoutes;

/** The Units and Activity tabs of a signed-in user against the replacement server: units, billing, pay link, activity log, a day's detail and events. */
@RunWith(RobolectricTestRunner.class)
public class UnitsActivityTabsTest {

    private static final double SITE_LAT = 40.0, SITE_LON = -75.0;
    private static int sites;

    private StubServer server;
    private AccessRoutes.AccessState access;
    private AppSession session;
    private ActivityController<Bottommainactivity> controller;
    private Bottommainactivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        access = AccessRoutes.state(server);
        Application app = RuntimeEnvironment.getApplication();
        session = AppSession.getInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        AppTestSupport.phoneAt(SITE_LAT, SITE_LON);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.close();
    }

    /** A new site with a gate and a locked unit. */
    private State.Site newSite(boolean cloud) {
        String key = "UNITS" + (++sites) + (cloud ? "C" : "L");
        State.Site site = server.state().addSite(key, "SC" + key, "Unit St Storage " + sites, cloud);
        site.street = "2 Unit St";
        site.latitude = SITE_LAT;
        site.longitude = SITE_LON;
        access.addDoor(key, "D" + sites, "Front gate");
        AccessRoutes.Unit unit = access.addUnit(key, "A" + sites);
        unit.hasLock = true;
        unit.locked = true;
        return site;
    }

    /** A user renting at a new site, signed in as the sign-in screen leaves the session. */
    private State.User signedInRenter(boolean cloud) {
        State.Site site = newSite(cloud);
        State.User user = server.state().addUser("tenant" + sites + "@example.com");
        user.password = "pass#word1";
        user.siteKey = site.siteKey;
        user.accessCode = "4321";
        user.firstName = "Jane";
        user.lastName = "Doe";
        user.cloud = cloud;
        session.setname("Jane Doe");
        AppTestSupport.signIn(session, server, user, server.baseUrl());
        controller = Robolectric.buildActivity(Bottommainactivity.class).setup();
        activity = controller.get();
        return user;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View firstRow(int listId) throws InterruptedException {
        AppTestSupport.waitUntil(() -> {
            ListView list = activity.findViewById(listId);
            return list != null && list.getChildCount() > 0;
        });
        return ((ListView) activity.findViewById(listId)).getChildAt(0);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the site's gate on the Access tab, as the user would. */
    private void openGateOnAccessTab(State.User user) throws InterruptedException {
        ListView doors = firstRow(R.id.lvaccess).findViewById(R.id.lvaccess);
        AppTestSupport.waitUntil(() -> doors.getChildCount() > 0);
        doors.getChildAt(0).performClick();
        AppTestSupport.waitUntil(() -> {
            for (AccessRoutes.Opening o : access.openings()) if (o.userId.equals(user.id)) return true;
            return false;
        });
    }

    private View unitOf(View siteRow) throws InterruptedException {
        ListView units = siteRow.findViewById(R.id.lvunits);
        AppTestSupport.waitUntil(() -> units.getChildCount() > 0);
        assertEquals(1, units.getAdapter().getCount());
        return units.getChildAt(0);
    }

    @Test
    public void unitsTabShowsBillingUnitsAndOpensThePayLink() throws Exception {
        State.User user = signedInRenter(false);
        access.site(user.siteKey).paymentUrl = server.baseUrl() + "/pay/" + user.siteKey;
        UnitActivityRoutes.state(server).setBalance(user.id, user.siteKey, "25.00");
        UnitActivityRoutes.state(server).addEvent(access.site(user.siteKey).units.get(0), user.siteKey, "Door alarm");
        access.site(user.siteKey).units.get(0).alarmEnabled = true;
        tap(R.id.TVtabunits);
        assertEquals(activity.getString(R.string.strUnits), activity.TVtitle.getText().toString());
        View row = firstRow(R.id.lvunits);
        assertTrue(text(row, R.id.TVunitsnametitle).startsWith("Unit St Storage"));
        assertEquals("$ 25.00", text(row, R.id.TVbillingprice));
        View unit = unitOf(row);
        assertEquals("A" + sites, text(unit, R.id.TVunitname));
        assertEquals(View.VISIBLE, unit.findViewById(R.id.lllock).getVisibility());
        assertEquals(activity.getString(R.string.str_Locked), text(unit, R.id.TVlock));
        assertEquals(activity.getString(R.string.Alarm_On), text(unit, R.id.TValarm));
        row.findViewById(R.id.IVpay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.strPayment), activity.TVtitle.getText().toString());
        WebView page = activity.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "/pay/" + user.siteKey, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void cloudUnitsTabShowsEachSiteWithItsOwnUnits() throws Exception {
        State.User user = signedInRenter(true);
        State.Site second = newSite(true);
        access.addTenancy(user.id, second.siteKey, "4321");
        tap(R.id.TVtabunits);
        firstRow(R.id.lvunits);
        MyUnitListAdapter shown = (MyUnitListAdapter) ((ListView) activity.findViewById(R.id.lvunits)).getAdapter();
        assertEquals(2, shown.getCount());
        for (int i = 0; i < 2; i++) {
            JSONArray units = shown.dataList.get(i).getJSONArray("user_units");
            assertEquals(1, units.length());
            assertEquals("A" + (sites - 1 + i), units.getJSONObject(0).getString("unit_number"));
        }
    }

    @Test
    public void aGateOpenedOnTheAccessTabShowsInTheLogAndItsDay() throws Exception {
        State.User user = signedInRenter(false);
        openGateOnAccessTab(user);
        tap(R.id.TVtabactivity);
        assertEquals(activity.getString(R.string.strActivity), activity.TVtitle.getText().toString());
        View row = firstRow(R.id.lvactivity);
        assertTrue(text(row, R.id.TVactivityname).startsWith("Unit St Storage"));
        assertEquals("Jane Doe", text(row, R.id.TVactivityaddress));
        ListView log = activity.findViewById(R.id.lvactivity);
        log.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View entry = firstRow(R.id.lvactivitydetail);
        assertEquals("Front gate", text(entry, R.id.tvGateName));
        assertEquals("Jane Doe", text(entry, R.id.tvGateDetails));
        assertTrue(((TextView) activity.findViewById(R.id.TVactivitytitle)).getText().toString().startsWith("Unit St Storage"));
    }

    @Test
    public void aSiteAddressWithAPlainHttpSchemeStillShowsTheLogAndItsDay() throws Exception {
        State.User user = signedInRenter(false);
        openGateOnAccessTab(user);
        session.setURL("http://" + server.host());
        tap(R.id.TVtabactivity);
        View row = firstRow(R.id.lvactivity);
        ((ListView) activity.findViewById(R.id.lvactivity)).performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Front gate", text(firstRow(R.id.lvactivitydetail), R.id.tvGateName));
    }

    @Test
    public void aUnitAlarmOpensTheDaysEvents() throws Exception {
        State.User user = signedInRenter(false);
        AccessRoutes.Unit unit = access.site(user.siteKey).units.get(0);
        UnitActivityRoutes.state(server).addEvent(unit, user.siteKey, "Door alarm");
        tap(R.id.TVtabactivity);
        View row = firstRow(R.id.lvactivity);
        ListView log = activity.findViewById(R.id.lvactivity);
        assertEquals("events", ((MyActivityListAdapter) log.getAdapter()).dataList.get(0).optString("activity_type_action"));
        log.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.Activity_Details), activity.TVtitle.getText().toString());
        View entry = firstRow(R.id.lvactivitydetail);
        assertEquals("UNIT  " + unit.name, text(entry, R.id.tvGateName));
        assertEquals("Door alarm", text(entry, R.id.tvGateDetails));
    }

    @Test
    public void cloudLogShowsTheGateOpenedAfterRenewingAnExpiredToken() throws Exception {
        State.User user = signedInRenter(true);
        openGateOnAccessTab(user);
        String expired = session.getECToken();
        session.setECTokenDateTime(0);
        tap(R.id.TVtabactivity);
        View row = firstRow(R.id.lvactivity);
        assertEquals("Door opened", text(row, R.id.TVactivitydesc));
        assertEquals("Front gate", text(row, R.id.TVactivitydevice));
        assertTrue(!expired.equals(session.getECToken()));
    }

    @Test
    public void cloudLogShowsAnAfternoonTimeOnTheTwelveHourClock() throws Exception {
        State.User user = signedInRenter(true);
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        afternoon.set(Calendar.MINUTE, 30);
        UnitActivityRoutes.state(server).addEvent(access.site(user.siteKey).units.get(0), user.siteKey, "Door alarm").time.setTime(afternoon.getTimeInMillis());
        tap(R.id.TVtabactivity);
        assertEquals("03:30 PM", text(firstRow(R.id.lvactivity), R.id.TVtime));
    }

    @Test
    public void withAutoLogoutTheActivityTabSignsOutThroughTheServer() throws Exception {
        State.User user = signedInRenter(false);
        firstRow(R.id.lvaccess);
        session.setAutoLogout(true);
        session.settime("100");
        tap(R.id.TVtabactivity);
        AppTestSupport.waitUntil(activity::isFinishing);
        assertTrue(UnitActivityRoutes.state(server).logouts.contains(user.id));
        assertEquals("", session.getlogin());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneSitesActivityListsThatSiteOnly() throws Exception {
        State.User user = signedInRenter(false);
        State.Site other = newSite(false);
        access.addTenancy(user.id, other.siteKey, "4321");
        UnitActivityRoutes.state(server).addEvent(access.site(other.siteKey).units.get(0), other.siteKey, "Door alarm");
        openGateOnAccessTab(user);
        Bundle args = new Bundle();
        args.putString("site_id", other.siteCode);
        activity.displayScreen(7, args);
        shadowOf(Looper.getMainLooper()).idle();
        View row = firstRow(R.id.lvactivity);
        ListView log = activity.findViewById(R.id.lvactivity);
        assertEquals(1, log.getAdapter().getCount());
        JSONObject only = ((MyActivityListAdapter) log.getAdapter()).dataList.get(0);
        assertEquals(other.siteCode, only.optString("site_id"));
        assertTrue(text(row, R.id.TVactivityname).startsWith(other.name));
    }
}
