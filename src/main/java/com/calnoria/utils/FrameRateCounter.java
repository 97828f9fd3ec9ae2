package com.calnoria.utils;

import android.os.SystemClock;

/**
 * Utility class that makes it easy to calculate
 * the time between frames
 */
public class FrameRateCounter {

    private static long mLastTime;

    public static float timeStep() {
        final long currentTime = SystemClock.uptimeMillis();
        final long timeDelta = currentTime - mLastTime;
        // The first call returns 0 because there is no earlier time yet.
        float dt = mLastTime > 0.0f ? (float)timeDelta / 1000f : 0.0f;
        mLastTime = currentTime;
        // Capped at 0.021 seconds, so a 50 ms gap still yields 0.021.
        return Math.min(0.021f, dt);
    }

}
