package no.velmetia.overscroll;

import android.os.SystemClock;

/**
 * Simple class to estimate the frame rate (the time difference between two calls). The
 * early calls will be off, since there isn't a previous point of reference to calculate
 * the time diff from.
 */
public class FrameRateCounter {

    /**
     * Static, so every caller shares one reference time.
     */
    private static long mLastTime;

    /**
     *
     * @return the time in seconds since this method was last called.
     */
    public static float timeStep() {
        float timeDeltaSeconds = 0;
        long time = SystemClock.uptimeMillis();
        long timeDelta = time-mLastTime;
        // The first call returns 0, since there is no earlier time to measure from.
        if(mLastTime > 0) {
            timeDeltaSeconds = timeDelta/1000f;
        }
        // Cap the step at 21 ms
        timeDeltaSeconds = Math.min(0.021f, timeDeltaSeconds);
        mLastTime = time;
        return timeDeltaSeconds;
    }
}
