/*
 * Lifts a pressed view by a fixed, density-scaled distance and lowers it on release, then reports
 * the release and posts the click. Each down, up or cancel creates a new translation animator with
 * fixed endpoints, and instances come only from factory(). The listener consumes every event, so
 * clicks come only from the delayed performClick.
 */
package com.calnoria.core.common.utils.tapstate.impl;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.MotionEvent;
import android.view.View;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.QuintIn;
import com.calnoria.core.common.utils.SystemInfoUtil;
import com.calnoria.core.common.utils.tapstate.TapReleaseListener;
import com.calnoria.core.common.utils.tapstate.TapState;
import com.calnoria.core.common.utils.tapstate.TapStateFactory;

public class TranslateUpTapState implements TapState {

    private static final int CLICK_DELAY_MILLIS = 100;
    /**
     * The offset is in dp and is scaled by screen density, so at density 3 the view moves up 18 px
     * (translationY -18).
     */
    private static final float MAX_TRANSLATE = 6;
    private static final TimeInterpolator ANIM_INTERPOLATOR = new QuintIn();
    private static final int ANIM_DURATION = 200;

    public static TapStateFactory factory() {
        return new TapStateFactory() {
            @Override
            public TapState create() {
                return new TranslateUpTapState();
            }
        };
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            translate(v, false);
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
        {
            translate(v, true);
        }
        // Only up delivers a click. The release listener runs at once, before the click posted 100
        // ms later.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performDelayedClick(v);
            performTapReleaseClick(v);
        }
        return true;
    }

    private void translate(View v, boolean reverse)
    {
        ObjectAnimator animation = createAnim(v, reverse);
        animation.setDuration(ANIM_DURATION).setInterpolator(ANIM_INTERPOLATOR);
        animation.start();
    }

    private static void performDelayedClick(final View v) {
        v.postDelayed(new Runnable() {
            public void run() {
                if (v != null)
                {
                    v.performClick();
                }
            }
        }, CLICK_DELAY_MILLIS);

    }

    private void performTapReleaseClick(View v) {
        Object tapReleaseListener = v.getTag(R.integer.tap_release);

        if (tapReleaseListener != null && tapReleaseListener instanceof TapReleaseListener)
        {
            ((TapReleaseListener) tapReleaseListener).onTapRelease(v);
        }
    }

    private TranslateUpTapState(){

    }

    private ObjectAnimator createAnim(View v, boolean reverse)
    {
        // Both directions use fixed endpoints rather than the current translation, so a release
        // before the lift finishes starts the return from the full offset.
        float translatedYPos = - MAX_TRANSLATE * SystemInfoUtil.getScreenDensity(v.getContext());
        if (reverse)
        {
            return ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, translatedYPos,  0);
        }
        else {
            return ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0, translatedYPos);
        }
    }

}
