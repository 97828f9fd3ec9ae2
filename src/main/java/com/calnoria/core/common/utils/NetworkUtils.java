/*
 * Checks current connectivity through the system ConnectivityManager, and registers or unregisters
 * a receiver for connectivity change broadcasts.
 */
package com.calnoria.core.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkUtils {

	private boolean mHasValidNetworkConnection;

	public static boolean isOnline(Context applicationContext) {
		ConnectivityManager cm = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// With no active network, getActiveNetworkInfo returns null, and the caught
			// NullPointerException turns that case into false.
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (NullPointerException e) {
			return false;
		}

	}

	public static boolean isOffline(Context applicationContext) {
		return !isOnline(applicationContext);
	}

	public void stopListeningForNetworkChanges(Context context,
			BroadcastReceiver reciever) {
		// Uses the application context, as the register call does, so the receiver must have been
		// registered through this class first.
		context.getApplicationContext().unregisterReceiver(reciever);
	}

	public void startListeningForNetworkChanges(Context context,
			BroadcastReceiver reciever) {
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		context.getApplicationContext().registerReceiver(reciever,
				intentFilter);

	}

}
