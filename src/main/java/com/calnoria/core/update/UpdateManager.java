/*
 * Decides whether to show an optional or a forced update dialog by comparing the installed
 * versionName with version strings from the cached configuration. The optional dialog needs a
 * config, its application updates and latest spec, an older installed version, and an expired
 * check interval. The forced check uses the minimum spec instead, and showForceUpdateDialog shows
 * a dialog that cannot be cancelled. Versions are split on dots, non-numeric parts become 0, and
 * the parts are compared one by one.
 */
package com.calnoria.core.update;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.config.ApplicationUpdates;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.model.config.UpdateSpec;

public class UpdateManager {

    public static void doOptionalUpdateCheck(Activity activity){
        final Configuration config = ServiceFactory.getConfigService().getCachedConfiguration();
        if (config != null){
            final ApplicationUpdates appUpdates = config.getApplicationUpdates();
            if (appUpdates != null){
                UpdateSpec spec = appUpdates.getLatest();
                if (spec != null) {
                    // The version check runs first, so the package lookup happens even when the
                    // interval has not expired yet.
                    if(shouldShowUpdateDialog(activity, spec) && timeInterwalIsExpired(activity)){
                        UpdateDialogFragment.newInstance(spec.getTitle(), spec.getMessage()).show(activity.getFragmentManager(), "update");
                    }
                }
            }
        } else {
            // Only a missing config is logged; missing application updates or a missing latest
            // spec skip the dialog silently.
            Log.w("MainActivity", "doOptionalUpdateCheck: Config is null");
        }
    }

    private static boolean timeInterwalIsExpired(Context context) {
        long lastCheckTimeStampPlusTimeInterval = UpdateDialogFragment.getLastCheckTimeStampPlusTimeInterval(context);
        // The dialog is allowed only when the stored timestamp plus the interval is strictly in
        // the past.
        return lastCheckTimeStampPlusTimeInterval < System.currentTimeMillis();
    }

    public static void showForceUpdateDialog(Activity activity, Configuration config) {
        // Requires the application updates and the minimum spec to be non-null, which
        // shouldShowForceUpdateDialog checks.
        DialogFragment newFragment = ForceUpdateDialogFragment.newInstance(config.getApplicationUpdates().getMinimum().getTitle(), config.getApplicationUpdates().getMinimum().getMessage());

        // Not cancelable, so the back key and outside touches cannot dismiss the dialog.
        newFragment.setCancelable(false);
        newFragment.show(activity.getFragmentManager(), "update");
    }

    /**
     * Returns false when the package lookup fails, so no dialog appears on that error.
     */
    public static boolean shouldShowUpdateDialog(Activity activity, UpdateSpec spec){
        boolean shouldShow = false;
        String minRequiredVersionCode = spec.getVersionString();
        try {
            String appVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName;
            if (currentAppVersionIsNotNewest(minRequiredVersionCode, appVersionName)){
                shouldShow = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return shouldShow;
    }

    /**
     * Returns true only when the installed version is strictly older; equal versions give false.
     */
    private static boolean currentAppVersionIsNotNewest(String minRequiredVersionCode, String appVersionName) {
        boolean notNewest = true;
        final String[] minreq = minRequiredVersionCode.split("\\.");
        final String[] appversion = appVersionName.split("\\.");
        final int[] minreqInt = removeCharactersToInteger(minreq);
        final int[] appversionInt = removeCharactersToInteger(appversion);

        for (int i = 0; i < appversionInt.length && i < minreqInt.length; i++) {
            // For example, min 2.1.0 against app 2.0.5: index 0 is equal and 0 < 1 at index 1, so
            // it returns true.
            if (appversionInt[i] < minreqInt[i]) return notNewest;
            if (appversionInt[i] > minreqInt[i]){
                notNewest = false;
                return notNewest;
            }
        }
        // Only the min's extra parts count, so app 2.1 against min 2.1.0 gives false, while app
        // 2.1 against min 2.1.1 gives true; extra app parts never make the app older.
        for (int i = appversionInt.length; i < minreqInt.length; i++) {
            if (minreqInt[i] > 0) return notNewest;
        }
        notNewest = false;
        return notNewest;
    }

    //Non-numeric version parts are treated as 0.
    private static int[] removeCharactersToInteger(String[] in) {
        int[] intarray = new int[in.length];

        for (int i = 0; i < in.length; i++) {
            // The whole part must be digits, so 3-beta and empty parts from doubled dots become 0,
            // and the caller's split array is overwritten.
            if(!in[i].matches("^[0-9]+$"))
                in[i] = "0";
            // A digit run larger than int range makes Integer.valueOf throw NumberFormatException.
            intarray[i] = Integer.valueOf(in[i]);
        }
        return intarray;
    }

    /**
     * Same comparison as shouldShowUpdateDialog but against the minimum spec and with no time
     * interval; missing updates or a missing minimum spec give false.
     */
    public static boolean shouldShowForceUpdateDialog(Activity activity, Configuration config) {
        boolean shouldShow = false;
        final ApplicationUpdates appUpdates = config.getApplicationUpdates();
        if (appUpdates != null){
            UpdateSpec minUpdateSpec = appUpdates.getMinimum();
            if (minUpdateSpec != null){
                //Get version code for minimum update
                String minRequiredVersionCode = minUpdateSpec.getVersionString();
                try {
                    //Fetch installed version name
                    String appVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName;
                    if (currentAppVersionIsNotNewest(minRequiredVersionCode, appVersionName)){
                        shouldShow = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return shouldShow;
    }


}
