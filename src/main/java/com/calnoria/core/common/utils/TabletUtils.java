package com.calnoria.core.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.calnoria.core.R;

public abstract class TabletUtils {

	/**
	 * Minimum screen diagonal, in inches, for a device to count as a tablet.
	 */
	private final static double MIN_INCH_SIZE_FOR_TABLET = 6.1;

	/**
	 * The rules to determine if tablet features are shown is defined by the
	 * current screen size and the {@code R.bool.tablet_features_active} value.
	 */
	public static boolean shouldUseTabletFeatures(Context context) {
		Resources res = context.getResources();

		// Both conditions must hold: the physical screen size and the resource flag that can
		// switch tablet features off per configuration.
		return hasTabletSizeScreen(res) && res.getBoolean(R.bool.tablet_features_active);
	}

	private static boolean hasTabletSizeScreen(Resources resources) {
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// Diagonal = sqrt((w/xdpi)² + (h/ydpi)²); for example 1200×1920 px at 240 dpi gives 5×8
		// in, so about 9.43 in, which counts as a tablet.
		double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches >= MIN_INCH_SIZE_FOR_TABLET;
	}
}
