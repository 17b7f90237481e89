/*
 * Shows a map with the device's position, a site passed in the arguments, and a line between them,
 * while polling for auto-logout in the same way as the other bottom-navigation screens.
 * onCreateView reads the current coordinates from GPSTracker and the site's latitude, longitude
 * and name from the arguments. It then attaches a SupportMapFragment as a child and asks it for
 * the map. onMapReady draws from those stored fields, so they must be set before getMapAsync is
 * called. On the first posted check that finds auto-logout enabled, the thread is interrupted and
 * the activity's postlogout is called.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selteno.R;
import com.selteno.gps.GPSTracker;
import com.selteno.utils.AppSession;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class FragMap extends Fragment implements OnMapReadyCallback {
    /**
     * Filled in onCreateView: the first pair comes from GPSTracker and the second from the
     * arguments; the site pair stays 0.0 when there are no arguments.
     */
    double mylatitude,mylongitude,sitelatitude,sitelongitude;
    private String sitename="";
    private AppSession mSession;
    Thread t;
    /**
     * Checked by the UI-thread runnable so postlogout runs only once.
     */
    private Boolean loggedout=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_map, container, false);
        mSession=AppSession.getInstance(getActivity());

        GPSTracker gpsTracker =new GPSTracker(getActivity());

        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.strMap);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.VISIBLE);

        // auto-logout polling thread
        t = new Thread() {
            @Override
            public void run() {
                try {
                    while (!loggedout) {
                        // Sleeps for the session's gettime value in milliseconds between checks; a
                        // value that does not parse as an int ends the thread with
                        // NumberFormatException.
                        sleep((Integer.parseInt(mSession.gettime())));
                        Activity activity = getActivity();
                        // Once the fragment is detached there is nothing to log out through, so
                        // the thread returns.
                        if (activity == null) {
                            return;
                        }
                        if (mSession.getAutoLogout()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loggedout)
                                        return;

                                    if (loggedout)
                                        return;
                                    // Checked again on the UI thread, because the fragment may
                                    // have detached between posting the runnable and running it.
                                    if (getActivity() == null)
                                        return;
                                    try{
                                        // The interrupt wakes the poller from sleep, and its catch
                                        // block ends the loop.
                                        t.interrupt();
                                        Log.d("FragMap","t interrupted");
                                    }catch (Exception ex){

                                    }
                                    Log.e("FragMap","calling MainActivity postlogout");
                                    // Set before postlogout so any runnable already queued returns
                                    // at the checks above.
                                    loggedout=true;
                                    ((Bottommainactivity) getActivity()).postlogout();
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the caught exception cleared before the
                    // thread ends.
                    Thread.currentThread().interrupt();
                }
            }
        };
        t.start();

        // The position is read once here, so the map does not follow later changes in location.
        mylatitude=gpsTracker.getLatitude();
        mylongitude=gpsTracker.getLongitude();

        Bundle bundle = getArguments();
        if (bundle != null) {
                // Both values arrive as strings and must parse as doubles, for example "48.1"
                // becomes 48.1.
                sitelatitude= Double.parseDouble(bundle.getString("latitude"));
                sitelongitude= Double.parseDouble(bundle.getString("longitude"));
                sitename= bundle.getString("sitename");
        }
        // The map child goes into R.id.map through the fragment manager returned by
        // getChildFragmentManager, reusing a restored one if present. getMapAsync then calls
        // onMapReady once the map is usable.
        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        if (mapFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mapFragment = new SupportMapFragment();
            fragmentTransaction.add(R.id.map, mapFragment);
            fragmentTransaction.commit();
        }
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // This sets zoom 14; the final moveCamera keeps that zoom and centres on the same point
        // again.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mylatitude, mylongitude), 14.0f));
        LatLng llmyLocation = new LatLng(mylatitude, mylongitude);

        LatLng llsiteLocation = new LatLng(sitelatitude, sitelongitude);
        Log.e("mylocation",mylatitude+" "+mylongitude);
        Log.e("sitelocation",sitelatitude+" "+sitelongitude);
        // The device's own position uses a custom icon, while the site uses the default pin titled
        // with sitename.
        googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.mylocationnewicon))
                .position(llmyLocation).title("Your Location"));
        googleMap.addMarker(new MarkerOptions().position(llsiteLocation).title(sitename));

        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

        // geodesic(true) draws the segment along the earth's curve rather than as a straight line
        // on the screen.
        googleMap.addPolyline(new PolylineOptions()
                .add(new LatLng(mylatitude, mylongitude), new LatLng(sitelatitude, sitelongitude))
                .width(5)
                .color(Color.BLUE).geodesic(true));

        // The radius is in metres, giving a 500 m circle around the device.
        googleMap.addCircle(new CircleOptions()
                .center(new LatLng(mylatitude, mylongitude))
                .radius(500)
                .fillColor(Color.parseColor("#B2A9F6"))
                .strokeColor(Color.parseColor("#000000"))
                .strokeWidth(2));

        googleMap.moveCamera(CameraUpdateFactory.newLatLng(llmyLocation));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (t != null) {
            t.interrupt();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView","==+onDestroyView()");
        // Stops the poller as soon as the view is torn down, so it does not keep running after the
        // screen is left.
        if (t != null) {
            t.interrupt();
        }
    }
}
