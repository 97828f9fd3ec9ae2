/*
 * Eases an animation's progress by running it through f(x) = cos((x + 1)π) / 2 + 0.5 several
 * times; each pass keeps 0, 0.5 and 1 fixed, slowing both ends and steepening the middle.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class CustomAccelerateDecelereateInterpolator implements Interpolator {

    /**
     * Two rounds by default.
     */
    @SuppressWarnings("unused")
    public CustomAccelerateDecelereateInterpolator() {
        this.intePolationRounds = 2;
    }

    int intePolationRounds;

    public CustomAccelerateDecelereateInterpolator(int intePolations) {
        this.intePolationRounds = intePolations;
    }

    /**
     * Leaves intePolationRounds at 0, so getInterpolation returns its input unchanged.
     */
    public CustomAccelerateDecelereateInterpolator(Context context, AttributeSet attrs) {
    }

    /**
     * With 2 rounds, 0.25 becomes 0.146 after the first pass and about 0.052 after the second.
     */
    public float getInterpolation(float input) {

        for (int i = 0; i < intePolationRounds; i++) {
            input = (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
        }

        return input;
    }
}
