/*
 * Quintic curve that rises fast and then flattens: 0 gives 0, 0.5 gives 0.96875, 1 gives 1.
 */
package com.calnoria.core.common.utils;

import android.animation.TimeInterpolator;

public class QuintIn implements TimeInterpolator {
	public float getInterpolation(float t) {
		return (t - 1) * (t - 1) * (t - 1) * (t - 1) * (t - 1) + 1;
	}
}
