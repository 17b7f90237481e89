package com.selteno.fragment.bottomnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selteno.AppTestSupport;
import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.utils.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.AccessRoutes;
import stubserver.State;
import stubserver.StubServer;

/** The Access tab of a signed-in user against the replacement server: sites, doors, units, opening, keypad code, site detail, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccessTabTest {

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        phoneAt(SITE_LAT, SITE_LON);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.close();
    }

    private void phoneAt(double lat, double lon) {
        AppTestSupport.phoneAt(lat, lon);
    }

    /** A user renting at a new site with a gate and a locked unit, signed in as the sign-in screen leaves the session. */
    private State.User signedInRenter(boolean cloud) {
        String key = "ACCESS" + (++sites) + (cloud ? "C" : "L");
        State.Site site = server.state().addSite(key, "SC" + key, "Main St Storage " + sites, cloud);
        site.street = "1 Main St";
        site.phone = "5551234567";
        site.latitude = SITE_LAT;
        site.longitude = SITE_LON;
        site.tenants.put("4321", "Doe");
        State.User user = server.state().addUser("renter" + sites + "@example.com");
        user.password = "pass#word1";
        user.siteKey = key;
        user.accessCode = "4321";
        user.lastName = "Doe";
        user.cloud = cloud;
        access.addDoor(key, "D" + sites, "Front gate");
        AccessRoutes.Unit unit = access.addUnit(key, "A12");
        unit.hasLock = true;
        unit.locked = true;

        session.setname("Jane  Doe");
        AppTestSupport.signIn(session, server, user, server.baseUrl());
        if (cloud) session.setbeatuserid(user.id);
        return user;
    }

    private void start() {
        controller = Robolectric.buildActivity(Bottommainactivity.class).setup();
        activity = controller.get();
    }

    private ListView sites() {
        return activity.findViewById(R.id.lvaccess);
    }

    /** The first site row, once the server's list has arrived and is laid out. */
    private View siteRow() throws InterruptedException {
        AppTestSupport.waitUntil(() -> sites().getChildCount() > 0);
        return sites().getChildAt(0);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View doorTile(View row) throws InterruptedException {
        ListView doors = row.findViewById(R.id.lvaccess);
        AppTestSupport.waitUntil(() -> doors.getChildCount() > 0);
        return doors.getChildAt(0);
    }

    private void assertSiteDoorAndUnit(View row) throws InterruptedException {
        assertTrue(text(row, R.id.TVaacesstitle).startsWith("Main St Storage"));
        assertEquals("1 Main St", text(row, R.id.TVaacessaddress));
        assertEquals("Front gate", text(doorTile(row), R.id.TVgatename));
        ListView units = row.findViewById(R.id.lvunits);
        AppTestSupport.waitUntil(() -> units.getChildCount() > 0);
        assertEquals("A12", text(units.getChildAt(0), R.id.TVunitname));
        assertEquals(activity.getString(R.string.str_Locked), text(units.getChildAt(0), R.id.TVlock));
    }

    private void waitForOpening(State.User user, int count) throws InterruptedException {
        AppTestSupport.waitUntil(() -> openings(user) == count);
    }

    private int openings(State.User user) {
        int n = 0;
        for (AccessRoutes.Opening o : access.openings()) if (o.userId.equals(user.id)) n++;
        return n;
    }

    @Test
    public void legacyUserSeesSitesDoorsUnitsAndOpensTheGate() throws Exception {
        State.User user = signedInRenter(false);
        start();
        assertEquals(activity.getString(R.string._Access), activity.TVtitle.getText().toString());
        View row = siteRow();
        assertSiteDoorAndUnit(row);
        doorTile(row).performClick();
        waitForOpening(user, 1);
        assertEquals("Button", access.openings().get(access.openings().size() - 1).activation);
        AppTestSupport.waitUntil(() -> "Device Activated".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aUserWhoSignsInSeesTheirSite() throws Exception {
        State.User user = signedInRenter(false);
        session.setlogin("");
        session.setuserid("");
        session.setsessionid("");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.BTlogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.get().findViewById(R.id.Etemail)).setText(user.email);
        ((EditText) main.get().findViewById(R.id.Etpassword)).setText(user.password);
        main.get().findViewById(R.id.BTlogin).performClick();
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = AppTestSupport.nextStartedActivity(main.get())) != null);
        controller = Robolectric.buildActivity(Bottommainactivity.class, next[0]).setup();
        activity = controller.get();
        main.close();
        assertSiteDoorAndUnit(siteRow());
    }

    @Test
    public void cloudUserSeesSitesDoorsUnitsAndOpensTheGate() throws Exception {
        State.User user = signedInRenter(true);
        start();
        View row = siteRow();
        assertSiteDoorAndUnit(row);
        doorTile(row).performClick();
        waitForOpening(user, 1);
        AppTestSupport.waitUntil(() -> "Device Activated".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aClosedSiteWithAllDayGatesShowsBoth() throws Exception {
        State.User user = signedInRenter(true);
        access.site(user.siteKey).open = "12:00 AM";
        access.site(user.siteKey).close = "12:00 AM";
        start();
        View row = siteRow();
        assertEquals(activity.getString(R.string.strClosed), text(row, R.id.TVacessstatus));
        assertEquals("24 HOUR ACCESS", text(row, R.id.TVgateacessstatustiming));
        assertEquals("SITE OPEN NOW", text(row, R.id.TVgateacessstatus));
    }

    @Test
    public void suspendedRenterCannotOpen() throws Exception {
        State.User user = signedInRenter(false);
        access.addTenancy(user.id, user.siteKey, "4321").suspended = true;
        start();
        View row = siteRow();
        assertEquals(View.VISIBLE, row.findViewById(R.id.TVcustomeraccountsuspended).getVisibility());
        doorTile(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, openings(user));
    }

    @Test
    public void aTapAfterTheServerEndedTheSessionSaysSoAndFreesTheScreen() throws Exception {
        State.User user = signedInRenter(false);
        start();
        View tile = doorTile(siteRow());
        session.setsessionid("ended");
        tile.performClick();
        AppTestSupport.waitUntil(() -> "Failed to activate device.  Try logging out and back in again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, openings(user));
    }

    @Test
    public void outsideTheGeofenceTheDoorsAreHidden() throws Exception {
        signedInRenter(false);
        phoneAt(SITE_LAT + 1, SITE_LON);
        start();
        View row = siteRow();
        assertEquals(View.GONE, row.findViewById(R.id.lvaccess).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.TVdeviceaccesslocation).getVisibility());
    }

    @Test
    public void leavingTheSiteHidesTheDoorsAtTheNextCheck() throws Exception {
        signedInRenter(true);
        start();
        View row = siteRow();
        doorTile(row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lvaccess).getVisibility());
        phoneAt(SITE_LAT + 1, SITE_LON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, row.findViewById(R.id.lvaccess).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.TVdeviceaccesslocation).getVisibility());
    }

    @Test
    public void keypadCodeShowsAfterTheRightPasswordOnly() throws Exception {
        signedInRenter(false);
        start();
        View row = siteRow();

        row.findViewById(R.id.llkeypadcode).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.Etpassword)).setText("guess");
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals("Incorrect Password.", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.llkeypadcode).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.Etpassword)).setText("pass#word1");
        again.findViewById(R.id.btn_ok).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.TVKeypadcode) != null);
        assertEquals("4321", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TVKeypadcode)).getText().toString());
    }

    @Test
    public void cloudKeypadCodeComesFromTheSiteCards() throws Exception {
        signedInRenter(true);
        start();
        View row = siteRow();
        row.findViewById(R.id.llkeypadcode).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.Etpassword)).setText("pass#word1");
        ask.findViewById(R.id.btn_ok).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.TVKeypadcode) != null);
        assertEquals("4321", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TVKeypadcode)).getText().toString());
    }

    @Test
    public void siteDetailListsHoursAndTheGateOpenings() throws Exception {
        State.User user = signedInRenter(false);
        start();
        View row = siteRow();
        doorTile(row).performClick();
        waitForOpening(user, 1);
        row.findViewById(R.id.rlparent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView details = activity.findViewById(R.id.lvaccessdetails);
        AppTestSupport.waitUntil(() -> details.getChildCount() > 0);
        View detail = details.getChildAt(0);
        assertTrue(text(detail, R.id.TVsitename).startsWith("Main St Storage"));
        assertEquals(7, ((ViewGroup) detail.findViewById(R.id.llhours)).getChildCount());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rvgatedetails)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.IVback.getVisibility());
        activity.IVback.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.IVback.getVisibility());
        siteRow();
    }

    @Test
    public void cloudSiteDetailListsHoursAndTheGateOpenings() throws Exception {
        State.User user = signedInRenter(true);
        start();
        View row = siteRow();
        doorTile(row).performClick();
        waitForOpening(user, 1);
        row.findViewById(R.id.IVapplogo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView details = activity.findViewById(R.id.lvaccessdetails);
        AppTestSupport.waitUntil(() -> details.getChildCount() > 0);
        View detail = details.getChildAt(0);
        assertEquals(activity.getString(R.string.strOpenNow), text(detail, R.id.TVsitestatus));
        assertEquals(7, ((ViewGroup) detail.findViewById(R.id.llhours)).getChildCount());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rvgatedetails)).getAdapter().getItemCount());
    }

    @Test
    public void callAndDirectionsOpenTheDialerAndTheMap() throws Exception {
        signedInRenter(false);
        start();
        View row = siteRow();
        row.findViewById(R.id.llcall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234567", dial.getDataString());
        row.findViewById(R.id.lldirection).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().endsWith("&daddr=40.0,-75.0"));
    }

    @Test
    public void callOpensTheDialerWithoutThePhoneStatePermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        signedInRenter(false);
        start();
        siteRow().findViewById(R.id.llcall).performClick();
        assertEquals("tel:5551234567", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() throws Exception {
        signedInRenter(false);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        AlertDialog alert = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) alert = (AlertDialog) shown;
        }
        assertNotNull(alert);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theListRefreshesEveryMinute() throws Exception {
        aNewDoorShowsAfterAMinute(false);
    }

    @Test
    public void theCloudListRefreshesEveryMinute() throws Exception {
        aNewDoorShowsAfterAMinute(true);
    }

    private void aNewDoorShowsAfterAMinute(boolean cloud) throws Exception {
        State.User user = signedInRenter(cloud);
        start();
        siteRow();
        access.addDoor(user.siteKey, "LATE" + sites, "Back gate");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppTestSupport.waitUntil(() -> {
            ListView doors = sites().getChildAt(0).findViewById(R.id.lvaccess);
            return doors.getChildCount() == 2;
        });
    }

    /** The radio hands the app's scan these sightings. */
    private void sighted(BluetoothAdapter radio, ScanResult... results) {
        for (ScanCallback callback : shadowOf(radio.getBluetoothLeScanner()).getScanCallbacks()) {
            for (ScanResult result : results) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDoorsBeaconOpensItWhenThePhoneComesNear() throws Exception {
        State.User user = signedInRenter(false);
        AccessRoutes.Door door = access.site(user.siteKey).doors.get(0);
        door.beaconSampleRate = 2;
        BluetoothAdapter radio = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(radio).setEnabled(true);
        start();
        siteRow();
        AppTestSupport.waitUntil(() -> !shadowOf(radio.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        BluetoothDevice beacon = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(beacon).setName(door.id);
        sighted(radio, new ScanResult(beacon, null, -90, 1), new ScanResult(beacon, null, -90, 2));
        assertEquals(0, openings(user));
        sighted(radio, new ScanResult(beacon, null, -40, 3), new ScanResult(beacon, null, -40, 4));
        waitForOpening(user, 1);
        assertEquals("Beacon", access.openings().get(access.openings().size() - 1).activation);
        // Leaving for the Units tab and coming back restarts the scan; the door keeps its reset time.
        activity.findViewById(R.id.TVtabunits).performClick();
        activity.findViewById(R.id.TVtabaccess).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        siteRow();
        sighted(radio, new ScanResult(beacon, null, -40, 5), new ScanResult(beacon, null, -40, 6));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, openings(user));
    }

    @Test
    public void logoutReturnsToTheHomeScreenSignedOut() throws Exception {
        signedInRenter(false);
        start();
        siteRow();
        activity.TVlogout.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("", session.getlogin());
        assertEquals("", session.getuserid());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsLoggedOut() throws Exception {
        signedInRenter(false);
        session.setsessionid("stale");
        start();
        AppTestSupport.waitUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
