/*
 * Slides the app bar out of view when the article is scrolled down and back when it is scrolled up
 * fast, by animating its vertical translation between zero and minus its height. Each scroll event
 * measures the change since the previous event and keeps a running total in the current direction.
 * That total resets when the direction flips or the article index changes. Visibility is only
 * re-evaluated while neither animation runs, and display-state changes can also hide the bar;
 * onPageScrollerClose cancels both animations and clears their listeners.
 */
package com.calnoria.core.pagescroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;

import no.velmetia.overscroll.OnScrollListener;

public class HideAppbarOnScrollListener implements OnScrollListener {
    /**
     * Milliseconds, used by both animations.
     */
    private final static int ANIMATION_DURATION = 200;
    private final View appBar;
    private final ArticleView articleView;
    private final ObjectAnimator showAppbar;
    private final ObjectAnimator hideAppbar;
    private final int speedSensitivityScrollingUp;
    private final int magnitudeSensitivityScrollingDown;
    private int lastTop = 0;
    private int totalMovement = 0;
    private int articleIndexAtLastTop = 0;

    public HideAppbarOnScrollListener(View appBar, ArticleView articleView) {
        this.articleView = articleView;
        this.appBar = appBar;
        this.showAppbar = ObjectAnimator.ofFloat(this.appBar, View.TRANSLATION_Y, 0).setDuration(ANIMATION_DURATION);
        // The hide target is taken from the app bar height once, at construction.
        this.hideAppbar = ObjectAnimator.ofFloat(this.appBar, View.TRANSLATION_Y, -this.appBar.getHeight()).setDuration(ANIMATION_DURATION);
        int screenHeight = getScreenHeightInPixels();
        // Thresholds scale with screen height: at 1920 px, an upward step must exceed 32 px to
        // show the bar, and the downward total must exceed 38 px to hide it.
        this.speedSensitivityScrollingUp = screenHeight / 60;
        this.magnitudeSensitivityScrollingDown = screenHeight / 50;
    }

    private int getScreenHeightInPixels() {
        Context ctx = this.appBar.getContext();
        // Falls back to 1280 pixels when the view has no context.
        int pixels = ctx == null ? 1280 : ctx.getResources().getDisplayMetrics().heightPixels;
        return pixels;
    }

    @Override
    public void onScrollChanged(int left, int top, int oldleft, int oldTop) {
        // A new article starts at its own scroll position, so the previous top and total are
        // discarded.
        if (hasArticleChangedSinceLastScroll()) {
            lastTop = 0;
            totalMovement = 0;
        }

        if (hasScrollDirectionChangedSinceLast(top)) {
            totalMovement = 0;
        }

        // Example: top goes from 100 to 140, so movement is 40 and adds to a downward total. A
        // following step to 130 flips direction, so the total restarts and becomes -10.
        int movement = top - lastTop;
        totalMovement += movement;
        lastTop = top;
        articleIndexAtLastTop = articleView.getCurrentArticleIndex();

        // Scroll events during an animation still update the totals but cannot start another
        // animation.
        if (isNoAnimationRunning()) {
            setAppbarVisibility(movement);
        }
    }

    private boolean hasScrollDirectionChangedSinceLast(int top) {
        return (totalMovement < 0 && top > lastTop) || (totalMovement > 0 && top < lastTop);
    }

    private boolean hasArticleChangedSinceLastScroll() {
        return articleView.getCurrentArticleIndex() != articleIndexAtLastTop;
    }

    /**
     * While an animation runs, a listener re-checks visibility with zero movement once it ends.
     * These listeners accumulate until onPageScrollerClose removes them.
     */
    public void onDisplayStateChanged(String displayState) {
        if (isNoAnimationRunning()) {
            setAppbarVisibility(displayState);
        } else if (showAppbar.isRunning()) {
            showAppbar.addListener(new SetAppbarVisibilityOnAnimationEnd());
        } else {
            hideAppbar.addListener(new SetAppbarVisibilityOnAnimationEnd());
        }
    }

    public void onPageScrollerClose(int selectedPageIndex) {
        showAppbar.removeAllListeners();
        hideAppbar.removeAllListeners();
        hideAppbar.cancel();
        showAppbar.cancel();

        // The bar is reset to position 0 with alpha 0 only when the closing selection is the
        // article this listener tracks and the bar is translated upward.
        if (selectedPageIndex == articleView.getCurrentArticleIndex() && isAppBarHidden()) {
            appBar.setAlpha(0);
            appBar.setY(0);
        }
    }

    private void setAppbarVisibility(String displayState) {
        setAppbarVisibility(0, displayState);
    }

    private void setAppbarVisibility(int movement) {
        setAppbarVisibility(movement, "");
    }

    /**
     * With movement 0 and no display state, neither branch fires, since showing needs an upward
     * step and hiding needs a downward step or the fullscreen state.
     */
    private void setAppbarVisibility(int movement, String displayState) {
        if (isAppBarHidden() && shouldShowAppbar(movement)) {
            showAppbar.start();
        } else if (isAppBarNotHidden() && shouldHideAppbar(movement, displayState)) {
            hideAppbar.start();
        }
    }

    private boolean isNoAnimationRunning() {
        return !showAppbar.isRunning() && !hideAppbar.isRunning();
    }

    private boolean shouldShowAppbar(int movement) {
        // When scrolling up only a fast enough movement shows the appbar
        return movement < 0 && Math.abs(movement) > speedSensitivityScrollingUp;
    }

    private boolean shouldHideAppbar(int movement, String displayState) {
        //	When fullscreen is about to appear
        return "fullscreenWillAppear".equals(displayState)
                //	Or when scrolling down more than 1/50th of screen height
                || movement > 0 && totalMovement > magnitudeSensitivityScrollingDown;
    }


    /**
     * Any negative translation counts as hidden, including a partly hidden bar mid-animation; only
     * exactly zero counts as shown.
     */
    private boolean isAppBarHidden() {
        return appBar.getTranslationY() < 0;
    }

    private boolean isAppBarNotHidden() {
        return appBar.getTranslationY() == 0;
    }

    private class SetAppbarVisibilityOnAnimationEnd extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            setAppbarVisibility(0);
        }
    }
}
