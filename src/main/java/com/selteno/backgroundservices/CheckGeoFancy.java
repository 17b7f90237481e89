/*
 * A broadcast receiver that, on each broadcast it receives, keeps the context and the shared
 * session and logs the current time in whole seconds as a string.
 */
package com.selteno.backgroundservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selteno.utils.AppSession;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckGeoFancy extends BroadcastReceiver {

  private Context mcontext;
  private ArrayList<JSONObject> mListLocation;
  private AppSession mSession;

  @Override
  public void onReceive(Context context, Intent intent) {

    mcontext = context;
    mSession = AppSession.getInstance(context);

    // current time in seconds
    long idKeepUuid = System.currentTimeMillis() / 1000;

    // Integer division by 1000 drops the milliseconds, so 1700000000123 ms becomes the job string
    // "1700000000".
    String strJobNo = idKeepUuid + "";

    Log.e("Run broadcast==", strJobNo);
  }
}
