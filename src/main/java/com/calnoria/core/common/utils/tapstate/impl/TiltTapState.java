/*
 * Tilts a pressed view toward the touch point, shrinks it slightly, and reports tap release, click
 * and long click. Touch down records the view's size and schedules a long-press message. It also
 * starts a scale-down and a ticker animator that eases the X and Y rotations toward targets, which
 * move events keep updating. Up or cancel stops the ticker, springs the rotations back to zero and
 * scales back to 1. Unless a long press fired, up also notifies the tag listener and posts a
 * click. Fields carry state between events, so each instance belongs to one view.
 */
package com.calnoria.core.common.utils.tapstate.impl;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.QuintIn;
import com.calnoria.core.common.utils.SystemInfoUtil;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.common.utils.tapstate.TapReleaseListener;
import com.calnoria.core.common.utils.tapstate.TapState;
import com.calnoria.utils.FrameRateCounter;

import java.util.ArrayList;
import java.util.List;

public class TiltTapState implements TapState {

    private static final int CLICK_DELAY_MILLIS = 100;
    private static final float MAX_TAP_ROTATION_AROUND_Y = 0.4f;
    private static final float MAX_TAP_ROTATION_AROUND_X = 0.2f;

    private static final float MAX_SCALE_DOWN_PHONE = 0.007f;
    private static final float MAX_SCALE_DOWN_TABLET = 0.004f;

    private static final int ROTATION_RESET_DURATION = 350;

    /**
     * This is the fraction of the remaining rotation gap closed per unit of the FrameRateCounter
     * step. With a step of 0.016 the view covers 30 * 0.016 = 48% of the gap on that frame.
     */
    private static final float ROTATION_EASE_SPEED = 30f;

    private static final int SCALE_ANIM_MS_DURATION = 200;
    private static final TimeInterpolator ROTATION_RESET_INTERPOLATOR = new OvershootInterpolator(2.5f);
    private static final TimeInterpolator SCALE_INTERPOLATOR = new QuintIn();

    private float viewWidth;
    private float viewHeight;

    private float maxDegreesToRotateAroundY;
    private float maxDegreesToRotateAroundX;

    private float targetRotationAroundY;
    private float targetRotationAroundX;

    /**
     * Message id for the delayed long press. It is removed on a move beyond the threshold, on up
     * and on cancel.
     */
    private static final int LONG_PRESS = 2;

    @SuppressLint("HandlerLeak")
    private class LongPressHandler extends Handler {

        LongPressHandler() {}

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    onLongPress();
                    break;
            }
        }
    }
    private boolean hasLongPressed = false;

    /**
     * Runs from the handler after the long-press timeout. Setting hasLongPressed keeps the
     * following up event from also clicking.
     */
    public void onLongPress()
    {
        hasLongPressed = true;
        performLongClick(longClickedView);
    }

    private PointF startMouse = new PointF(0, 0);
    private PointF nowMouse = new PointF(0, 0);
    private PointF deltaMouse = new PointF(0, 0);

    private ValueAnimator anim;

    private Handler mHandler;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        nowMouse.set(event.getRawX(), event.getRawY());

        // Created lazily on the first touch, so the no-argument Handler binds to the looper of the
        // thread delivering touch events.
        if (mHandler == null) {
            mHandler = new LongPressHandler();
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startMouse.set(event.getRawX(), event.getRawY());
            mHandler.sendEmptyMessageDelayed(
                    LONG_PRESS, ViewConfiguration.getLongPressTimeout());

            initStartProperties(v);
            runScaleDownAnim(v);
            v.setPivotX(getPivotX(event));
            v.setPivotY(getPivotY(event));
            updateTargetValues(event);
            startUpdateAnim(v);
            // Reset after the message is queued but long before it can run, so each press starts
            // without a long-press flag.
            hasLongPressed = false;

            longClickedView = v;
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // Distance is measured in raw screen coordinates from the down point. A 30 px by 30 px
            // drag is about 42 px, which passes the 40 px threshold and cancels the pending long
            // press.
            deltaMouse.set(startMouse.x - nowMouse.x, startMouse.y - nowMouse.y);
            float delta = PointF.length(deltaMouse.x, deltaMouse.y);

            if(delta > mouseDeltaThatCancelsLongPress){
                mHandler.removeMessages(LONG_PRESS);
            }

            updateTargetValues(event);
        } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
        {
            mHandler.removeMessages(LONG_PRESS);

            if (anim != null) {
                // Stopping the ticker first keeps it from pulling the rotations toward the old
                // targets while the snap-back runs.
                anim.cancel();
            }
            snapBackRotations(v);
            runScaleUpAnim(v);
        }

        // Only up clicks; cancel just restores the view. The tap-release listener runs
        // immediately, and the click follows 100 ms later.
        if (event.getAction() == MotionEvent.ACTION_UP && !hasLongPressed) {
            performTapReleaseClick(v);
            performDelayedClick(v);
        }
        // Consuming every event keeps the view's own click handling out, so clicks come only from
        // the posts above.
        return true;
    }

    /**
     * Remembered on down for the long-press callback, which receives no view of its own.
     */
    View longClickedView;

    /**
     * Long-press cancel distance in pixels of raw touch movement.
     */
    float mouseDeltaThatCancelsLongPress = 40;

    private void initStartProperties(View v) {
        viewHeight = v.getHeight();
        viewWidth = v.getWidth();
        // The tilt budget shrinks as the view widens. A 540 px view on a 1080 px screen gets 0.4 /
        // (1080 / 1080) = 0.4 degrees, while a 108 px view gets 0.4 / 0.2 = 2 degrees.
        maxDegreesToRotateAroundY = MAX_TAP_ROTATION_AROUND_Y / ((viewWidth *2) / SystemInfoUtil.getScreenWidth(v.getContext()) );
        maxDegreesToRotateAroundX = MAX_TAP_ROTATION_AROUND_X / ((viewHeight *2) / SystemInfoUtil.getScreenHeight(v.getContext()) );
    }

    private void runScaleDownAnim(View target) {
        startScaleAnimation(ObjectAnimator.ofFloat(target, View.SCALE_X, target.getScaleX(), getMaxScaleDownX(target)));
        startScaleAnimation(ObjectAnimator.ofFloat(target, View.SCALE_Y, target.getScaleY(), getMaxScaleDownY(target)));
    }

    private float getPivotX(MotionEvent event) {
        // The pivot goes on the far edge so the touched side moves. Touching x = 50 in a 200 px
        // view pivots at 200, and touching x = 150 pivots at 0.
        return event.getX() < viewWidth / 2f ? viewWidth : 0f;
    }

    private float getPivotY(MotionEvent event) {
        return event.getY() < viewHeight / 2f ? viewHeight : 0f;
    }

    private void updateTargetValues(MotionEvent event) {
        // Clamping keeps the targets within the maximum even when a drag leaves the view's bounds.
        float xTouchInPercent = clampZeroToOne(event.getX() / viewWidth);
        float yTouchInPercent = clampZeroToOne(event.getY() / viewHeight);

        // The touch fraction 0..1 maps to -max..+max, so x = 150 of 200 gives (0.75 - 0.5) * 2 =
        // 0.5 of the maximum. The X-axis target is negated, flipping the vertical tilt direction
        // relative to the horizontal one.
        targetRotationAroundY = (xTouchInPercent - 0.5f) * 2 * maxDegreesToRotateAroundY;
        targetRotationAroundX = (yTouchInPercent - 0.5f) * 2 * (-maxDegreesToRotateAroundX);
    }

    private float clampZeroToOne(float val) {
        return Math.max(0, Math.min(1, val));
    }

    private void startUpdateAnim(final View v) {
        FrameRateCounter.timeStep();
        // The animator and its listener are built once and reused on later presses. The listener
        // captures the view from the first press, so an instance must stay with that view.
        if (anim == null)
        {
            anim = ValueAnimator.ofFloat(0, 1);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float timeSinceLastUpdate = FrameRateCounter.timeStep();

                    approachTargetRotation(timeSinceLastUpdate);
                }

                private void approachTargetRotation(float timeSinceLastUpdate) {
                    v.setRotationY(approachTargetRotation(v.getRotationY(), targetRotationAroundY, timeSinceLastUpdate));
                    v.setRotationX(approachTargetRotation(v.getRotationX(), targetRotationAroundX, timeSinceLastUpdate));
                }

                private float approachTargetRotation(float current, float target, float timeSinceLastUpdate) {
                    return current + ((target - current) * ROTATION_EASE_SPEED * timeSinceLastUpdate);
                }
            });
            // The 0..1 value is never read. The longest possible duration turns the animator into
            // a per-frame ticker that runs until it is cancelled.
            anim.setDuration(Integer.MAX_VALUE);
        }
        anim.start();

    }

    private void snapBackRotations(View target) {
        List<ObjectAnimator> anims = new ArrayList<ObjectAnimator>();

        anims.add(ObjectAnimator.ofFloat(target, View.ROTATION_Y, target.getRotationY(), 0));
        anims.add(ObjectAnimator.ofFloat(target, View.ROTATION_X, target.getRotationX(), 0));

        for (ObjectAnimator animator : anims)
        {
            animator.setDuration(ROTATION_RESET_DURATION);
            // The overshoot interpolator makes the rotations pass zero briefly before settling
            // over 350 ms.
            animator.setInterpolator(ROTATION_RESET_INTERPOLATOR);
            animator.start();
        }
    }

    void runScaleUpAnim(View target) {
        // Starting from the current scale lets a release during the scale-down return smoothly
        // from wherever it had got to.
        startScaleAnimation(ObjectAnimator.ofFloat(target, View.SCALE_X, target.getScaleX(), 1));
        startScaleAnimation(ObjectAnimator.ofFloat(target, View.SCALE_Y, target.getScaleY(), 1));
    }

    private void performTapReleaseClick(View v) {
        Object tapReleaseListener = v.getTag(R.integer.tap_release);

        // Tag values of any other type are ignored.
        if (tapReleaseListener != null && tapReleaseListener instanceof TapReleaseListener)
        {
            ((TapReleaseListener) tapReleaseListener).onTapRelease(v);
        }
    }

    private void performDelayedClick(final View v) {
        v.postDelayed(new Runnable() {
            public void run() {
                if (v != null)
                {
                    v.performClick();
                }
            }
        }, CLICK_DELAY_MILLIS);

    }

    private void performLongClick(View v) {
        if (v != null) {
            v.performLongClick();
        }
    }

    private void startScaleAnimation(ObjectAnimator anim) {
        anim.setDuration(SCALE_ANIM_MS_DURATION);
        anim.setInterpolator(SCALE_INTERPOLATOR);
        anim.start();
    }

    private float getMaxScaleDownX(View view) {
        int screenWidth = SystemInfoUtil.getScreenWidth(view.getContext());
        return getMaxScaleDown(view, screenWidth);

    }

    private float getMaxScaleDownY(View view) {
        int screenHeight = SystemInfoUtil.getScreenHeight(view.getContext());
        return getMaxScaleDown(view, screenHeight);
    }

    private float getMaxScaleDown(View view, int screenSize) {
        float scale = MAX_SCALE_DOWN_PHONE;
        if (TabletUtils.shouldUseTabletFeatures(view.getContext()))
        {
            scale = MAX_SCALE_DOWN_TABLET;
        }
        // On a phone with a 1080 px screen this is 0.007 * 1080 = 7.56 px. For a 540 px wide view
        // the result is 1 - 0.014 = 0.986.
        float pixelsToScaleBy = scale * screenSize;
        float scaleAmount = pixelsToScaleBy / view.getWidth();
        return 1f - scaleAmount;
    }
}
