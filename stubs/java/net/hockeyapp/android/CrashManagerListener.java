/*
 * Stand-in for net.hockeyapp.android.CrashManagerListener (HockeyApp crash reporting), which
 * cannot be had: tells the crash manager whether to send crash reports without asking.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
