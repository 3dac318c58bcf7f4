/*
 * Broadcast receiver that logs each incoming intent's action, component and extras, then checks
 * the active network and logs whether it is connected. It only logs and changes no state.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

public class NetworkUpdateRcver extends BroadcastReceiver {
	private AlertDialog alertDialog;

	/**
	 * Each extra is logged as its key and value at verbose level. An intent with no extras bundle
	 * logs "no extras" instead.
	 */
	private void debugIntent(Intent intent, String tag) {
		Log.v(tag, "action: " + intent.getAction());
		Log.v(tag, "component: " + intent.getComponent());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Log.v(tag, "key [" + key + "]: " + extras.get(key));
			}
		} else {
			Log.v(tag, "no extras");
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		debugIntent(intent, "grokkingandroid");
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// True whenever a network is connected or connecting; a null active network counts as not
		// connected.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if (isConnected) {
			Logger.error("connected ");
		} else {
			Logger.error("not connected ");
		}
	}
}
