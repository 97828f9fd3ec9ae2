/*
 * Gives a touched view a shrink-and-fade press effect and delivers its click after release. On
 * touch down it builds fresh alpha and scale animators, stores them in the animators field, and
 * starts them. On up or cancel the same animators are reversed, but only after each has played a
 * minimum time. The listener consumes every event, so the click is issued by a delayed
 * performClick.
 */
package com.calnoria.core.common.utils.tapstate.impl;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.calnoria.core.common.utils.tapstate.TapState;
import com.calnoria.core.common.utils.tapstate.TapStateFactory;

public class ShrinkAndFadeTapState implements TapState {

    private static final float SCALE_TO = 0.85f;
    private static final float FADE_TO = 0.80f;
    private static final long DURATION = 200;
    private static final TimeInterpolator INTERPOLATOR = new DecelerateInterpolator(2f);
    /**
     * Reversal waits until a running animator has played this long, so a 40 ms tap keeps shrinking
     * until 100 ms and only then returns.
     */
    private static final long MIN_PLAY_TIME = 100;
    private static final long CLICK_DELAY_MILLIS = 100;

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            startAnim(v);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
        {
            reverseAnimationsOncePastMinPlayTime();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {

            v.postDelayed(new Runnable() {
                public void run() {
                    v.performClick();
                }
            }, CLICK_DELAY_MILLIS);

        }
        // Returning true keeps the view's own touch handling out, so the posted performClick is
        // the only source of a click.
        return true;
    }

    private void startAnim(View v)
    {
        initializeAnimation(v);
        for (ObjectAnimator anim : animators)
        {
            anim.start();
        }
    }

    private void reverseAnimationsOncePastMinPlayTime() {
        for (ObjectAnimator anim : animators)
        {
            // A running animator is reversed later from its update listener; one that has already
            // ended is reversed at once from its end state.
            if (anim.isRunning())
            {
                reverseAnimOncePastMinPlayTime(anim);
            }
            else {
                anim.reverse();
            }
        }
    }

    private void initializeAnimation(View v) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, FADE_TO).setDuration(DURATION);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, View.SCALE_X, 1f, SCALE_TO).setDuration(DURATION);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f, SCALE_TO).setDuration(DURATION);
        // Replaced on every down, so a release always reverses the animators of the latest press.
        animators = new ObjectAnimator[] {alpha, scaleX, scaleY};
        for (ObjectAnimator anim : animators)
        {
            anim.setInterpolator(INTERPOLATOR);
        }
    }

    /**
     * Instances come only from factory().
     */
    private ShrinkAndFadeTapState(){

    }

    private void reverseAnimOncePastMinPlayTime(final ObjectAnimator anim)
    {
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getCurrentPlayTime() >= MIN_PLAY_TIME)
                {
                    anim.reverse();
                    // Removing itself keeps the reverse from firing again on later frames.
                    animation.removeUpdateListener(this);
                }
            }
        });
    }

    private ObjectAnimator[] animators;

    public static TapStateFactory factory()
    {
        return new TapStateFactory() {
            @Override
            public TapState create() {
                return new ShrinkAndFadeTapState();
            }
        };
    }
}
