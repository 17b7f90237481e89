package com.selteno.fragment.bottomnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.selteno.AppTestSupport;
import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.fragment.login_frag.FragForgotPassword;
import com.selteno.utils.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.AccessRoutes;
import stubserver.State;
import stubserver.StubServer;

/** The Settings tab of a signed-in user against the replacement server: switches, documents, account, sites, locations, map. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private static final double SITE_LAT = 41.0, SITE_LON = -74.0;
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

    /** A new site with one tenant (access code 4321, last name Doe). */
    private State.Site newSite(boolean cloud) {
        String key = "SETTINGS" + (++sites) + (cloud ? "C" : "L");
        State.Site site = server.state().addSite(key, cloud ? String.valueOf(700000 + sites) : "", "Settings Storage " + sites, cloud);
        site.street = sites + " Elm St";
        site.latitude = SITE_LAT;
        site.longitude = SITE_LON;
        site.tenants.put("4321", "Doe");
        return site;
    }

    /** A user renting at a new site, signed in as the sign-in screen leaves the session. */
    private State.User signedInRenter(boolean cloud) {
        State.Site site = newSite(cloud);
        State.User user = server.state().addUser("settings" + sites + "@example.com");
        user.password = "pass#word1";
        user.phone = "5551234567";
        user.siteKey = site.siteKey;
        user.accessCode = "4321";
        user.lastName = "Doe";
        user.cloud = cloud;
        session.setphonenumber(user.phone);
        session.setname("Jane Doe");
        session.setnotificationstatus("no");
        session.settextmessagestatus("no");
        AppTestSupport.signIn(session, server, user, cloud ? server.baseUrl() : server.host());
        return user;
    }

    private void start() {
        controller = Robolectric.buildActivity(Bottommainactivity.class).setup();
        activity = controller.get();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.bottom_container);
    }

    private <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        tap(activity.findViewById(id));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void openSettings() {
        start();
        tap(R.id.TVtabsettings);
        assertTrue(screen() instanceof FragBottomSettings);
    }

    private ListView list(int id) throws InterruptedException {
        ListView list = view(id);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void legacySwitchesReachTheServerAndStaySet() throws Exception {
        State.User user = signedInRenter(false);
        openSettings();
        tap(R.id.SWemailnotification);
        AppTestSupport.waitUntil(() -> user.notificationMedium.equals("1"));
        tap(R.id.SWsmsnotification);
        AppTestSupport.waitUntil(() -> user.notificationMedium.equals("3"));
        tap(R.id.SWvoicerecognition);
        tap(R.id.SWautologout);
        assertTrue(session.getvoicerecog());
        assertTrue(session.getAutoLogout());

        tap(R.id.TVtabaccess);
        tap(R.id.TVtabsettings);
        assertTrue(((Switch) view(R.id.SWemailnotification)).isChecked());
        assertTrue(((Switch) view(R.id.SWsmsnotification)).isChecked());
        assertTrue(((Switch) view(R.id.SWvoicerecognition)).isChecked());
        tap(R.id.SWemailnotification);
        AppTestSupport.waitUntil(() -> user.notificationMedium.equals("2"));
    }

    @Test
    public void cloudSwitchReachesTheServer() throws Exception {
        State.User user = signedInRenter(true);
        openSettings();
        assertEquals(View.GONE, view(R.id.TVmanageemail).getVisibility());
        tap(R.id.SWsmsnotification);
        AppTestSupport.waitUntil(() -> user.notificationMedium.equals("2"));
        AppTestSupport.waitUntil(() -> "Settings Updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("yes", session.gettextmessagestatus());
    }

    private Dialog documentDialog(int link) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(link);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void quickStartShowsTheGuideWithItsLink() throws Exception {
        signedInRenter(false);
        openSettings();
        Dialog guide = documentDialog(R.id.TVquickstart);
        assertEquals("Quick Start Guide", ((TextView) guide.findViewById(R.id.txt_title)).getText().toString());
        TextView more = guide.findViewById(R.id.txt_seemoretext);
        assertEquals(server.baseUrl() + "/easycode/quickstart", more.getText().toString());
        tap(more);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        tap(guide.findViewById(R.id.llcomplete));
        assertFalse(guide.isShowing());
    }

    @Test
    public void cloudQuickStartShowsTheGuidesLink() throws Exception {
        signedInRenter(true);
        openSettings();
        Dialog guide = documentDialog(R.id.TVquickstart);
        assertEquals(server.baseUrl() + "/easycode/quickstart", ((TextView) guide.findViewById(R.id.txt_seemoretext)).getText().toString());
    }

    @Test
    public void cloudTermsAndPrivacyComeFromTheDocumentHost() throws Exception {
        signedInRenter(true);
        openSettings();
        Dialog privacy = documentDialog(R.id.TVprivacypolicy);
        assertEquals("Privacy Policy", ((TextView) privacy.findViewById(R.id.txt_title)).getText().toString());
        tap(privacy.findViewById(R.id.llcomplete));
        Dialog terms = documentDialog(R.id.TVtermandcondition);
        assertEquals("Terms and Conditions", ((TextView) terms.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void paymentOpensTheSitesPaymentPage() throws Exception {
        State.User user = signedInRenter(true);
        access.site(user.siteKey).paymentUrl = server.baseUrl() + "/pay/" + user.siteKey;
        start();
        AppTestSupport.waitUntil(() -> !session.getpaymenturl().isEmpty());
        tap(R.id.TVtabsettings);
        tap(R.id.TVstorageunitpayment);
        assertTrue(screen() instanceof FragSettingsWebView);
        assertEquals(activity.getString(R.string.strPayment), activity.TVtitle.getText().toString());
        assertEquals(server.baseUrl() + "/pay/" + user.siteKey, shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logoutFromSettingsReturnsHome() throws Exception {
        signedInRenter(false);
        openSettings();
        tap(R.id.TVlogoutnew);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", session.getlogin());
    }

    @Test
    public void aChangedEmailIsKeptByTheServerAndShown() throws Exception {
        State.User user = signedInRenter(false);
        String email = "moved" + sites + "@example.com";
        openSettings();
        tap(R.id.TVmanageemail);
        assertTrue(screen() instanceof Fragchangeemail);
        assertEquals(user.email, text(R.id.ETchangeemail));
        ((EditText) view(R.id.ETchangeemail)).setText(email);
        tap(R.id.BTsubmit);
        AppTestSupport.waitUntil(() -> text(R.id.TVerrormessage).equals("Your email has been changed."));
        assertEquals(user, server.state().user(email));
        assertEquals(email, session.getemail());
        tap(R.id.IVback);
        tap(R.id.TVmanageemail);
        assertEquals(email, text(R.id.ETchangeemail));
    }

    @Test
    public void aChangedPhoneIsKeptByTheServerAndShown() throws Exception {
        State.User user = signedInRenter(false);
        openSettings();
        tap(R.id.TVmanagephonenumber);
        assertTrue(screen() instanceof Fragchangephonenumber);
        Spinner countries = view(R.id.sp_country_code);
        countries.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.Etphonenumber).getVisibility());
        ((EditText) view(R.id.Etphonenumber)).setText("5559876543");
        tap(R.id.BTsubmit);
        AppTestSupport.waitUntil(() -> user.phone.equals("5559876543"));
        assertEquals("1", user.country);
        AppTestSupport.waitUntil(() -> text(R.id.TVerrormessage).equals("Your phone number has been changed."));
        assertEquals("1", session.get_country_code());
        tap(R.id.IVback);
        tap(R.id.TVmanagephonenumber);
        assertEquals("(555) 987 - 6543", text(R.id.Etphonenumber));
    }

    @Test
    public void managePasswordSendsAResetLink() throws Exception {
        State.User user = signedInRenter(false);
        openSettings();
        tap(R.id.TVmanagepassword);
        assertTrue(screen() instanceof FragForgotPassword);
        ((EditText) view(R.id.Etemail)).setText(user.email);
        tap(R.id.BTsubmit);
        AppTestSupport.waitUntil(() -> server.state().lastMessageTo(user.email) != null);
        assertTrue(server.state().lastMessageTo(user.email).text.contains(user.resetToken));
    }

    private void fillSite(String key) {
        ((EditText) view(R.id.Etsitekey)).setText(key);
        ((EditText) view(R.id.Etaccesscode)).setText("4321");
        ((EditText) view(R.id.Etlastname)).setText("Doe");
    }

    @Test
    public void aSiteAddedWithItsKeyShowsInTheAccessTabAndAWrongKeyIsRefused() throws Exception {
        signedInRenter(false);
        State.Site second = newSite(false);
        openSettings();
        tap(R.id.TVaddnewsite);
        assertTrue(screen() instanceof FragAddNewSites);
        fillSite("9999999999");
        tap(R.id.BTsubmit);
        AppTestSupport.waitUntil(() -> text(R.id.TVerrormessage).equals("Invalid facility site key."));
        assertEquals("", text(R.id.Etsitekey));

        fillSite(second.siteKey);
        tap(R.id.BTsubmit);
        AppTestSupport.waitUntil(() -> text(R.id.TVerrormessage).equals("Site added successfully."));
        tap(R.id.TVtabaccess);
        AppTestSupport.waitUntil(() -> ((ListView) activity.findViewById(R.id.lvaccess)).getAdapter().getCount() == 2);
    }

    @Test
    public void cloudSiteAddedWithItsCodeAndAWrongCodeRefused() throws Exception {
        State.User user = signedInRenter(true);
        State.Site second = newSite(true);
        openSettings();
        tap(R.id.TVaddnewsite);
        fillSite("WRONG1");
        tap(R.id.BTsubmit);
        AppTestSupport.waitUntil(() -> "AddSite Failed - Invalid Tenant Credentials".equals(ShadowToast.getTextOfLatestToast()));

        fillSite(second.siteCode);
        tap(R.id.BTsubmit);
        AppTestSupport.waitUntil(() -> text(R.id.TVerrormessage).equals("Site successfully added."));
        assertEquals(View.VISIBLE, view(R.id.RLerrormessage).getVisibility());
        boolean added = false;
        for (AccessRoutes.Tenancy t : access.tenancies) added |= t.userId.equals(user.id) && t.siteKey.equals(second.siteKey);
        assertTrue(added);
    }

    @Test
    public void aLocationIsAddedListedAndDeleted() throws Exception {
        signedInRenter(false);
        State.Site lakeside = newSite(false);
        openSettings();
        tap(R.id.TVaddtoragelocation);
        assertTrue(screen() instanceof Fragaddlistlocation);
        ListView all = list(R.id.lvaccess);
        int position = -1;
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            View row = all.getAdapter().getView(i, null, all);
            if (((TextView) row.findViewById(R.id.TVlocationname)).getText().toString().equals(lakeside.name)) position = i;
        }
        tap(all.getAdapter().getView(position, null, all).findViewById(R.id.IVadd));

        tap(R.id.TVtabsettings);
        tap(R.id.TVmanagestoragelocation);
        assertTrue(screen() instanceof Fraglistlocation);
        ListView mine = list(R.id.lvaccess);
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals(lakeside.name, ((TextView) mine.getChildAt(0).findViewById(R.id.TVlocationname)).getText().toString());

        tap(activity.TVedit);
        assertTrue(screen() instanceof FragDeletelistlocation);
        ListView delete = list(R.id.listView);
        delete.performItemClick(delete.getChildAt(0), 0, 0);
        AppTestSupport.waitUntil(() -> ((ViewGroup) delete.getChildAt(0)).getChildCount() == 2);
        TextView button = (TextView) ((ViewGroup) delete.getChildAt(0)).getChildAt(1);
        assertEquals("DELETE", button.getText().toString());
        tap(button);
        AppTestSupport.waitUntil(() -> delete.getAdapter().getCount() == 0);

        tap(activity.TVdone);
        assertTrue(screen() instanceof Fraglistlocation);
        Dialog loading = ShadowDialog.getLatestDialog();
        AppTestSupport.waitUntil(() -> !loading.isShowing());
        assertEquals(0, ((ListView) view(R.id.lvaccess)).getAdapter().getCount());
    }

    /** Access tab -> the site's detail. */
    private View siteDetail() throws InterruptedException {
        start();
        ListView sites = activity.findViewById(R.id.lvaccess);
        AppTestSupport.waitUntil(() -> sites.getChildCount() > 0);
        tap(sites.getChildAt(0).findViewById(R.id.rlparent));
        ListView details = activity.findViewById(R.id.lvaccessdetails);
        AppTestSupport.waitUntil(() -> details.getChildCount() > 0);
        return details.getChildAt(0);
    }

    @Test
    public void theMapOpensForASite() throws Exception {
        signedInRenter(false);
        tap(siteDetail().findViewById(R.id.TVmap));
        assertTrue(screen() instanceof FragMap);
        assertEquals(activity.getString(R.string.strMap), activity.TVtitle.getText().toString());
        assertNotNull(screen().getChildFragmentManager().findFragmentById(R.id.map));
        assertTrue(screen().getChildFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
    }

    @Test
    public void theSitesWebSiteOpensInTheWebPage() throws Exception {
        State.User user = signedInRenter(false);
        access.site(user.siteKey).website = server.baseUrl() + "/site/" + user.siteKey;
        tap(siteDetail().findViewById(R.id.TVwebsite));
        assertTrue(screen() instanceof FragWebView);
        assertEquals("Web Site", activity.TVtitle.getText().toString());
        assertEquals(server.baseUrl() + "/site/" + user.siteKey, shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
    }
}
