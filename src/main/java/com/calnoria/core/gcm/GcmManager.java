/*
 * Registers the device with GCM off the main thread and keeps the registration id in private
 * preferences. init returns early when Play services are unavailable or an id is already stored;
 * otherwise the register call runs on the io scheduler, and on success the id is saved first and
 * then sent to the push service. checkPlayServices only informs the user with a dialog.
 */
package com.calnoria.core.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calnoria.core.R;
import com.calnoria.services.factories.ServiceFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Registers the device for push once: the GCM registration id is kept in preferences and sent
 * to the push service when it is first received.
 */
public class GcmManager {

    private static final String TAG = "GcmManager";
    private static final String GCM_PREFS = "GCM";
    private static final String REGISTRATION_ID = "REGISTRATION_ID";

    public static void init(Activity activity) {
        // The background work holds the application context, not the activity.
        final Context context = activity.getApplicationContext();
        if (!isPlayServicesAvailable(context) || getRegistrationId(context) != null) {
            return;
        }
        // A failed registration is only logged and leaves no id stored, so the next init tries
        // again.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The sender id comes from the push_sender_id string resource; register blocks,
                // which is why it runs on the io scheduler.
                return GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.push_sender_id));
            }
        }).subscribeOn(Schedulers.io()).subscribe(registrationId -> {
            // Saving the id makes later init calls return early; apply writes asynchronously.
            getPreferences(context).edit().putString(REGISTRATION_ID, registrationId).apply();
            ServiceFactory.getPushService().registerPushToken(registrationId);
        }, error -> Log.e(TAG, "GCM registration failed", error));
    }

    /**
     * Tells the user when Google Play services are missing, since push can't work without them.
     */
    public static void checkPlayServices(Activity activity) {
        if (!isPlayServicesAvailable(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.google_play_dialog_title)
                    .setMessage(R.string.google_play_dialog_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private static String getRegistrationId(Context context) {
        // Null means no registration id has been stored yet.
        return getPreferences(context).getString(REGISTRATION_ID, null);
    }

    private static boolean isPlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(GCM_PREFS, Context.MODE_PRIVATE);
    }
}
