/*
 * Quintic curve that is slow at both ends and symmetric about the middle: 0.25 gives 0.015625, 0.5
 * gives 0.5, 0.75 gives 0.984375.
 */
package com.calnoria.core.common.utils;

import android.animation.TimeInterpolator;

public class QuintInOut implements TimeInterpolator {
	public float getInterpolation(float t) {
		t *= 2;
		if (t < 1)
			return 0.5f * t * t * t * t * t;
		t -= 2;
		return 0.5f * (t * t * t * t * t + 2);
	}
}
