/*
 * Makes a page that tilts around its y axis while it is dragged. Both animate methods refill the
 * anims list: the slide case animates x with no rotation, and the other case places the page at
 * the given x and adds a rotation animator. runAnims then seeks every animator in the list to
 * lerp. Below KitKat, a runnable also invalidates the web view every 500 ms while the pager
 * reports a drag.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.R;

import java.util.ArrayList;
import java.util.List;

public class FlipArticleView extends ArticleView {

    private static final int REDRAW_WEBVIEW_INTERVALL = 500;
    private LinearInterpolator interpolator = new LinearInterpolator();
    /**
     * Stops the runnable from being posted twice; it stays true while a repost is pending.
     */
    boolean isRedrawing = false;

    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            webView.invalidate();

            // Reposts itself only while a drag is in progress. The first run after the drag ends
            // clears the flag.
            if (parentPageController.isDragInProgress()) {
                webView.postDelayed(this, REDRAW_WEBVIEW_INTERVALL);
                isRedrawing = true;
            } else {
                isRedrawing = false;
            }
        }
    };

    List<ObjectAnimator> anims = new ArrayList<>();

    public FlipArticleView(Context context) {
        super(context);
    }

    public FlipArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public float animateToLeft(float lerp, Interpolator interpolator, float leftX) {
        // Removes the previous call's animators so that only this call's are seeked.
        anims.clear();

        if (leftX == 0) {
            anims.add(ObjectAnimator.ofFloat(this, "x", 0, - webView.getWidth()));
            setRotationY(0);
        } else {
            startRedrawingWebView();
            setX(leftX);
            // Tilts from 0 to 6 degrees around the left edge. With lerp 0.5 this gives 3 degrees.
            float ROTATION = 6;
            anims.add(ObjectAnimator.ofFloat(this, ROTATION_Y, 0, ROTATION));
            setPivotX(0);
        }

        // Uses the class's LinearInterpolator rather than the argument; animateToRight uses the
        // argument.
        runAnims(lerp, this.interpolator);

        ensureWebViewVisibility();
        return getX() + getWidth();
    }

    private void startRedrawingWebView() {
        if (shouldInvalidate()) {
            post(invalidateRunnable);
        }
    }

    private boolean shouldInvalidate() {
        return !isRedrawing
            && !parentPageController.isSnapAnimatingToPage()
            && !SDKVersionHelper.isKitkatSDKOrGreater();
    }

    private void runAnims(float lerp, Interpolator interpolator) {
        // Sets pivot y to mid height before seeking, so the tilt turns about the vertical centre.
        setPivotY(getHeight()/2);
        for (ObjectAnimator anim : anims) {
            anim.setDuration(ANIM_DURATION);
            anim.setInterpolator(interpolator);
            anim.setCurrentPlayTime((long) (ANIM_DURATION * lerp));
        }
    }

    @Override
    public float animateToRight(float lerp, Interpolator interpolator, float rightX) {
        anims.clear();

        if (rightX == getWidth()) {
            anims.add(ObjectAnimator.ofFloat(this, "x", getWidth(), 0));
            setRotationY(0);
        } else {
            startRedrawingWebView();
            // Tilts from -4 to 0 degrees around the right edge, flattening as lerp goes to 1. Lerp
            // 0.5 with a linear interpolator gives -2.
            float ROTATION = -4;
            anims.add(ObjectAnimator.ofFloat(this, ROTATION_Y, ROTATION, 0));
            setPivotX(getWidth());
            setX(rightX);
        }

        runAnims(lerp, interpolator);

        ensureWebViewVisibility();
        return getX() - getWidth();
    }

    @Override
    public void showWebView() {
        super.showWebView();

        // The base class resets only positions, so the tilt is cleared here.
        setRotationY(0);
    }

    @Override
    public void hideView() {
        super.hideView();

        // Clears any leftover tilt before the page goes off screen.
        setRotationY(0);
    }

    @Override
    protected float getAppbarHeight() {
        return getResources().getDimension(R.dimen.appbar_height);
    }
}
