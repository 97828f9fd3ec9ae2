/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services), which
 * cannot be had. The stand-in GCM in this tree is always there, so the check answers SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * Always SUCCESS; Play services checks the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
