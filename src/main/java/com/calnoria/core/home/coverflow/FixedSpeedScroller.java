/*
 * Changes flings on a ScaleFlow cover flow so they end at the position ScaleFlow picks from the
 * fling velocity. A fast fling that targets either end stays a native fling at three quarters of
 * its speed, so it can overscroll there; other flings become a timed startScroll to that position.
 */
package com.calnoria.core.home.coverflow;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public class FixedSpeedScroller extends OverScroller {
    ScaleFlow scrollView;

    public FixedSpeedScroller(Context context, Interpolator scrollerInterpolator, ScaleFlow scaleFlowScrollView) {
        super(context, scrollerInterpolator);
        scrollView = scaleFlowScrollView;

    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {

        int targetPoint = scrollView.getTargetViewPosition(velocityX);

        if (isFlingingToFirstOrLastItem(targetPoint) && isEnoughVelocityToBounce(velocityX)) {
            super.fling(startX,startY, (int)(velocityX * 0.75f),velocityY,minX,maxX,minY,maxY,overX,overY);
            return;
        }
        if (velocityX > 0) {
            // Duration is velocity/11 clamped to 600..1700 ms: 4400 gives 400, raised to 600;
            // 22000 gives 2000, cut to 1700.
            startScroll(startX, startY, targetPoint - startX, 0, Math.min(1700, Math.max(600, Math.abs(velocityX / 11))));
        } else {
            startScroll(startX, startY, targetPoint - startX, 0, Math.min(1700, Math.max(600, Math.abs(velocityX / 11))));
        }
    }

    private boolean isEnoughVelocityToBounce(int velocityX) {
        // Dividing by density puts the 1000 threshold in dp per second.
        return Math.abs(velocityX / scrollView.getResources().getDisplayMetrics().density)>1000;
    }

    private boolean isFlingingToFirstOrLastItem(int targetPoint) {
        // The far end is the first child's measured width minus the ScaleFlow width, the largest
        // scroll x.
        return targetPoint == 0 || scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getWidth() == targetPoint;
    }
}
