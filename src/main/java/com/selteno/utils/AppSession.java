package com.selteno.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 The app's session: every value the screens keep between launches, stored in one
 SharedPreferences file under the name of its getter and setter.
 */
public class AppSession {

    private static final String PREF_NAME = "selteno_session";
    private static AppSession instance;
    private final SharedPreferences pref;

    private AppSession(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) instance = new AppSession(context);
        return instance;
    }

    public boolean getasked() {
        return pref.getBoolean("asked", false);
    }

    public void setasked(boolean value) {
        pref.edit().putBoolean("asked", value).apply();
    }

    public boolean getasked31() {
        return pref.getBoolean("asked31", false);
    }

    public void setasked31(boolean value) {
        pref.edit().putBoolean("asked31", value).apply();
    }

    public boolean getAutoLogout() {
        return pref.getBoolean("AutoLogout", false);
    }

    public void setAutoLogout(boolean value) {
        pref.edit().putBoolean("AutoLogout", value).apply();
    }

    public String getbeatuserid() {
        return pref.getString("beatuserid", "");
    }

    public void setbeatuserid(String value) {
        pref.edit().putString("beatuserid", value).apply();
    }

    public boolean getCloudEC() {
        return pref.getBoolean("CloudEC", false);
    }

    public void setCloudEC(boolean value) {
        pref.edit().putBoolean("CloudEC", value).apply();
    }

    public String get_country_code() {
        return pref.getString("_country_code", "");
    }

    public void set_country_code(String value) {
        pref.edit().putString("_country_code", value).apply();
    }

    public String getdevicestring() {
        return pref.getString("devicestring", "");
    }

    public void setdevicestring(String value) {
        pref.edit().putString("devicestring", value).apply();
    }

    public String getDeviceToken() {
        return pref.getString("DeviceToken", "");
    }

    public void setDeviceToken(String value) {
        pref.edit().putString("DeviceToken", value).apply();
    }

    public Boolean getdynamic() {
        return pref.getBoolean("dynamic", false);
    }

    public void setdynamic(boolean value) {
        pref.edit().putBoolean("dynamic", value).apply();
    }

    public String getECToken() {
        return pref.getString("ECToken", "");
    }

    public void setECToken(String value) {
        pref.edit().putString("ECToken", value).apply();
    }

    public long getECTokenDateTime() {
        return pref.getLong("ECTokenDateTime", 0L);
    }

    public void setECTokenDateTime(long value) {
        pref.edit().putLong("ECTokenDateTime", value).apply();
    }

    public long getECTokenTimeOut() {
        return pref.getLong("ECTokenTimeOut", 0L);
    }

    public void setECTokenTimeOut(long value) {
        pref.edit().putLong("ECTokenTimeOut", value).apply();
    }

    public String getemail() {
        return pref.getString("email", "");
    }

    public void setemail(String value) {
        pref.edit().putString("email", value).apply();
    }

    public boolean getenrolled() {
        return pref.getBoolean("enrolled", false);
    }

    public void setenrolled(boolean value) {
        pref.edit().putBoolean("enrolled", value).apply();
    }

    public void setHasBeat(boolean value) {
        pref.edit().putBoolean("HasBeat", value).apply();
    }

    public String getinvitationemail() {
        return pref.getString("invitationemail", "");
    }

    public void setinvitationemail(String value) {
        pref.edit().putString("invitationemail", value).apply();
    }

    public String getinvitationstatus() {
        return pref.getString("invitationstatus", "");
    }

    public void setinvitationstatus(String value) {
        pref.edit().putString("invitationstatus", value).apply();
    }

    public void setisDelinquent(boolean value) {
        pref.edit().putBoolean("isDelinquent", value).apply();
    }

    public void set_locationchanges(String value) {
        pref.edit().putString("_locationchanges", value).apply();
    }

    public String getlogin() {
        return pref.getString("login", "");
    }

    public void setlogin(String value) {
        pref.edit().putString("login", value).apply();
    }

    public String getname() {
        return pref.getString("name", "");
    }

    public void setname(String value) {
        pref.edit().putString("name", value).apply();
    }

    public String getnotificationstatus() {
        return pref.getString("notificationstatus", "");
    }

    public void setnotificationstatus(String value) {
        pref.edit().putString("notificationstatus", value).apply();
    }

    public String getpassword() {
        return pref.getString("password", "");
    }

    public void setpassword(String value) {
        pref.edit().putString("password", value).apply();
    }

    public String getpaymenturl() {
        return pref.getString("paymenturl", "");
    }

    public void setpaymenturl(String value) {
        pref.edit().putString("paymenturl", value).apply();
    }

    public String getphonenumber() {
        return pref.getString("phonenumber", "");
    }

    public void setphonenumber(String value) {
        pref.edit().putString("phonenumber", value).apply();
    }

    public String getresetemail() {
        return pref.getString("resetemail", "");
    }

    public void setresetemail(String value) {
        pref.edit().putString("resetemail", value).apply();
    }

    public String getsessionid() {
        return pref.getString("sessionid", "");
    }

    public void setsessionid(String value) {
        pref.edit().putString("sessionid", value).apply();
    }

    public String getsitekey() {
        return pref.getString("sitekey", "");
    }

    public void setsitekey(String value) {
        pref.edit().putString("sitekey", value).apply();
    }

    public String gettextmessagestatus() {
        return pref.getString("textmessagestatus", "");
    }

    public void settextmessagestatus(String value) {
        pref.edit().putString("textmessagestatus", value).apply();
    }

    public String gettime() {
        return pref.getString("time", "");
    }

    public void settime(String value) {
        pref.edit().putString("time", value).apply();
    }

    public String getURL() {
        // Base URL until a site key lookup stores the site's own endpoint.
        return pref.getString("URL", "https://" + HostSettings.host("www.cloudportal.example"));
    }

    public void setURL(String value) {
        pref.edit().putString("URL", value).apply();
    }

    public String getuserid() {
        return pref.getString("userid", "");
    }

    public void setuserid(String value) {
        pref.edit().putString("userid", value).apply();
    }

    public boolean getvoicerecog() {
        return pref.getBoolean("voicerecog", false);
    }

    public void setvoicerecog(boolean value) {
        pref.edit().putBoolean("voicerecog", value).apply();
    }
}
