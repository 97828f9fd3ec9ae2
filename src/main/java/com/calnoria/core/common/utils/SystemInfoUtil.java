/*
 * Reads screen width, height and density from the display metrics of the first context passed in,
 * and keeps each value in static fields for the life of the process.
 */
package com.calnoria.core.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class SystemInfoUtil {

	private static Integer screenWidth = null;
	private static Integer screenHeight = null;
	private static Float screenDensity = null;
	private static DisplayMetrics displayMetrics = null;

	public static int getScreenWidth(Context ctx) {
		if (screenWidth == null) {
			// Each value is read only once, so later calls return the first result even with
			// another context or after a rotation.
			screenWidth = getDisplayMetrics(ctx).widthPixels;
		}
		return screenWidth;
	}

	public static int getScreenHeight(Context ctx) {
		if (screenHeight == null) {
			screenHeight = getDisplayMetrics(ctx).heightPixels;
		}
		return screenHeight;
	}

	public static float getScreenDensity(Context ctx) {
		if (screenDensity == null) {
			screenDensity = getDisplayMetrics(ctx).density;
		}
		return screenDensity;
	}

	private static DisplayMetrics getDisplayMetrics(Context ctx) {
		if (displayMetrics == null) {
			displayMetrics = ctx.getResources().getDisplayMetrics();
		}
		return displayMetrics;
	}
}
