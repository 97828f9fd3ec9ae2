/*
 * Handles GCM intents handed over by GcmBroadcastReceiver and turns data messages into tappable
 * notifications. A push-enabled flag in private SharedPreferences gates all handling. Title and
 * text come from either a JSON "notification" extra or flat
 * "notification_title"/"notification_message" extras. The "urlapi" extra becomes the data URI of
 * an intent to PushReceiverActivity, which opens when the notification is tapped. Both the early
 * return for disabled push and the normal end of onHandleIntent call completeWakefulIntent, so the
 * receiver's wake lock is released.
 */
package com.calnoria.core.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calnoria.core.R;
import com.calnoria.core.urlapi.CommonURLSchemeReceiverActivity;
import com.calnoria.services.utils.JsonHelper;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GcmIntentService extends IntentService {

    /**
     * Preference file and key that hold the push-enabled flag; isPushEndabled and savePushEndabled
     * must use the same pair.
     */
    private static final String PUSH_PREFS = "PUSH";
    private static final String PUSH_KEY = "PUSH_KEY";

    public static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // When push is disabled, the wake lock is released before returning, because the
            // normal release at the end is skipped.
            if (!isPushEndabled(this)) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }

            // A bundle with no extras carries nothing to show, so it falls through to the
            // wake-lock release.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.d(TAG, "MESSAGE_TYPE_SEND_ERROR");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.d(TAG, "MESSAGE_TYPE_DELETED");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    // message received
                    Log.i(TAG, "Push message received: "+extras.toString());

                    // If both forms are present, the JSON "notification" extra wins over the flat
                    // title/message keys.
                    if(extras.containsKey("notification")) {
                        try {
                            String notificationJsonString = extras.getString("notification");
                            ObjectMapper mapper = JsonHelper.getObjectMapper();
                            @SuppressWarnings("unchecked")
                            Map<String, Object> notificationMap = mapper.readValue(notificationJsonString, Map.class);
                            createUrlApiNotification(
                                    (String)notificationMap.get("title"),
                                    (String)notificationMap.get("message"),
                                    extras.getString("urlapi"));
                        } catch (IOException e) {
                            // Only parse failures reach this handler, and no notification is shown
                            // for such a message.
                            Log.e(TAG, "Cannot create notification. Error reading message format");
                        }
                    } else if(extras.containsKey("notification_title") && extras.containsKey("notification_message")) {
                        createUrlApiNotification(
                                extras.getString("notification_title"),
                                extras.getString("notification_message"),
                                extras.getString("urlapi"));
                    } else {
                        Log.e(TAG, "Missing notificaton object, notification not created");
                    }
                }
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    public static boolean isPushEndabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE);
        // The default is true, so push stays on until savePushEndabled(context, false) stores an
        // explicit false.
        return settings.getBoolean(PUSH_KEY, true);
    }

    public static void savePushEndabled(Context context, boolean isEnabled) {
        SharedPreferences settings = context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PUSH_KEY, isEnabled);
        // commit writes synchronously, so a following isPushEndabled call sees the new value.
        editor.commit();
    }

    /**
     * Returns true only if a running process named after this package reports
     * IMPORTANCE_FOREGROUND; otherwise, including when no process matches, it returns false.
     */
    private boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = manager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
            if (process.processName.equals(getApplicationContext().getPackageName())) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    private void createUrlApiNotification(String title, String msg, String urlapi) {
        if(urlapi == null || urlapi.equals("")) {
            urlapi = getApplicationContext().getResources().getString(R.string.appscheme_prefix) + "://";
        }
        Intent intent = new Intent(this, PushReceiverActivity.class);
        // The URI travels as intent data, which PushReceiverActivity forwards either to the splash
        // screen or to the URL scheme handler.
        intent.setData(Uri.parse(urlapi));
        sendNotification(createNotification(title, msg, intent));
    }

    private void sendNotification(NotificationCompat.Builder mBuilder) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification not = mBuilder.build();
        // Auto-cancel removes the notification once the user taps it.
        not.flags |= Notification.FLAG_AUTO_CANCEL;
        // time-based id so each notification gets its own entry
        mNotificationManager.notify((int)(new Date().getTime()),not);
    }

    private NotificationCompat.Builder createNotification(String title, String msg, Intent notificationIntent) {
        // With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent for an equal intent (same
        // target and data URI) is reused with its extras replaced instead of being created anew.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // BigTextStyle shows the full message when the notification is expanded, and
        // setContentText supplies the collapsed single line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this)
                .setSmallIcon(R.drawable.ic_push)
                .setContentTitle(title)
                .setStyle(
                        new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);

        return mBuilder;
    }

    /**
     * Protected so a subclass can supply a different URL scheme receiver class.
     */
    protected Class<?> getAppSpecificURLSchemeClassName() {
        return CommonURLSchemeReceiverActivity.class;
    }
}
