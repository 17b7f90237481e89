package com.selteno.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 Opens a door when the phone comes near its beacon. The Access tab stores every site with its
 access points and their beacon settings (session device string); start() makes one clsBeacon a
 point whose sample rate is set and scans Bluetooth LE. A beacon advertises under its access
 point's object id; each sighting adds its signal strength (as a positive number, -RSSI) to that
 point's samples, and once the average is within the trigger strength and the reset time has
 passed, the door opens on the server as a tap would, with activation type "Beacon".
 */
public class BeaconScanner {

    private final Context context;
    private final List<clsBeacon> beacons = new ArrayList<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getDevice().getName();
            for (clsBeacon beacon : beacons) {
                if (beacon.easyID.equals(name)) {
                    beacon.newSample(-result.getRssi());
                    if (beacon.bSampleReady && beacon.inRange() && beacon.canTrigger()) {
                        beacon.setTriggerTime();
                        open(beacon);
                    }
                }
            }
        }
    };

    public BeaconScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        // A door's clsBeacon is kept across restarts, so its last trigger time lasts.
        Map<String, clsBeacon> kept = new HashMap<>();
        for (clsBeacon beacon : beacons) kept.put(beacon.deviceID, beacon);
        stop();
        try {
            JSONArray sites = new JSONObject(AppSession.getInstance(context).getdevicestring()).getJSONArray("getUserDetails");
            for (int i = 0; i < sites.length(); i++) {
                JSONArray accesses = sites.getJSONObject(i).optJSONArray("storage_accesses");
                for (int j = 0; accesses != null && j < accesses.length(); j++) {
                    JSONObject access = accesses.getJSONObject(j);
                    String rate = access.optString("Beacon_Sample_Rate");
                    if (rate.equals("") || rate.equals("0") || rate.equals("null")) continue;
                    clsBeacon beacon = kept.containsKey(access.optString("id")) ? kept.get(access.optString("id")) : new clsBeacon();
                    beacon.easyID = access.optString("ObjectId");
                    beacon.deviceID = access.optString("id");
                    beacon.siteID = access.optString("siteid");
                    try {
                        beacon.RSSI = Integer.parseInt(access.optString("Beacon_Trigger_RSSI"));
                        beacon.sampleRate = Integer.parseInt(rate);
                        beacon.triggerReset = Integer.parseInt(access.optString("Beacon_Trigger_Reset_Sec", "0"));
                    } catch (NumberFormatException e) {
                        Log.e("BeaconScanner", "beacon settings " + beacon.deviceID + ": " + e.getMessage());
                        continue;
                    }
                    beacon.init();
                    beacons.add(beacon);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            Log.e("BeaconScanner", "beacon settings: " + e.getMessage());
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (beacons.isEmpty() || adapter == null || !adapter.isEnabled()) return;
        scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.startScan(callback);
    }

    public void stop() {
        if (scanner != null) scanner.stopScan(callback);
        scanner = null;
        beacons.clear();
    }

    private void open(clsBeacon beacon) {
        final AppSession msession = AppSession.getInstance(context);
        String url;
        Map<String, String> params = new HashMap<>();
        if (msession.getCloudEC()) {
            url = msession.getURL() + "/v2/ecsites/" + beacon.siteID + "/ecaccesspoints/" + beacon.deviceID + "/activate";
        } else {
            url = (msession.getURL().contains("https") ? msession.getURL() : "https://" + msession.getURL().replaceFirst("^http://", "")) + "/easycode/opening_time.php";
            params.put("user_id", msession.getuserid());
            params.put("door_id", beacon.deviceID);
            params.put("site_id", beacon.siteID);
            params.put("code_type", "android");
            params.put("activation_type", "Beacon");
            params.put("session_key", msession.getsessionid());
        }
        final Map<String, String> form = params;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> Log.d("BeaconScanner", "opened " + beacon.deviceID + ": " + response),
                error -> Log.e("BeaconScanner", "open " + beacon.deviceID + " failed")) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (msession.getCloudEC()) headers.put("Authorization", "Bearer " + msession.getECToken());
                return headers;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
