/*
 * Stand-in for net.hockeyapp.android.CrashManager (HockeyApp crash reporting), which cannot be
 * had. There is no crash service to send to: register keeps the app id and listener, execute
 * keeps the listener it is given, and both log what they got; getAppId and getLastListener let a
 * test read them back.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {

    private static String appId;
    private static CrashManagerListener lastListener;

    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
        // Sends nothing, unlike the library, which looks for stored crash reports here.
        appId = appIdentifier;
        lastListener = listener;
        Log.d("CrashManager", "register: " + appIdentifier);
    }

    public static void execute(Context context, CrashManagerListener listener) {
        lastListener = listener;
        Log.d("CrashManager", "execute: auto upload " + listener.shouldAutoUploadCrashes());
    }

    public static String getAppId() {
        return appId;
    }

    public static CrashManagerListener getLastListener() {
        return lastListener;
    }
}
