/*
 * Moves a pager to a distant page as a chain of one-page scroll animations called cycles. Each
 * cycle drives the PageScroller with a ValueAnimator, and its end listener selects the
 * neighbouring page, then starts another cycle or finishes. The first cycle speeds up and the
 * middle ones are short, fast runs. A cycle that lands next to the target, or the ninth cycle,
 * slows down. After the ninth cycle the helper jumps straight to the target. State is kept in
 * fields and reset by onScrollStart, so a new request cancels the running chain before setting a
 * new target.
 */
package com.calnoria.webviewpager.articleviewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

public class AnimateToPageHelper {
    private static final int DURATION_AT_STARTING_CYCLE  = 350;
    private static final int DURATION_AT_FAST_CYCLE =  60;
    private static final int DURATION_AT_ENDING_CYCLE = 350;
    /**
     * cyclesCount reaching one less than this (nine) marks the last animated cycle; see
     * nextCycleWillJumpToLastBecauseMaxCyclesReached.
     */
    private static final int MAX_CYCLE_COUNT_BEFORE_JUMP_TO_END = 10;

    private PageScroller pageScroller;
    private ArticleViewPager pageController;

    private int targetPage;
    private int cyclesCount = 0;

    private boolean isAnimatingToPage = false;

    /**
     * This is read by the duration picker before the interpolator picker clears it, so cycleTo*
     * must keep that call order.
     */
    private boolean isFirstCycle;
    private ValueAnimator animateToTarget;

    public AnimateToPageHelper(PageScroller pageScroller, ArticleViewPager pageController) {
        this.pageScroller = pageScroller;
        this.pageController = pageController;
    }

    public void animateToPageIndex(int index) {
        if (index == pageController.getSelectedPageIndex()) {
            return;
        }

        // This must run before targetPage is overwritten, because cancelling an earlier run jumps
        // to that run's target.
        onScrollStart(index);

        if (index > pageController.getSelectedPageIndex()) {
            animateToRightPageIndex(index);
        } else if (index < pageController.getSelectedPageIndex()) {
            animateToLeftPageIndex(index);
        } else {
            cycleAnimsFinished();
        }
    }

    public boolean isAnimatingToPage() {
        return isAnimatingToPage;
    }

    private void onScrollStart(int targetIndex) {
        isFirstCycle = true;

        if (isAnimatingToPage) {
            cancelRunningAnimation();
        }

        cyclesCount = 0;
        isAnimatingToPage = true;
    }

    private void cancelRunningAnimation() {
        // ValueAnimator.cancel also fires onAnimationEnd, so listeners are removed first;
        // otherwise the end listener would select a page and start another cycle.
        animateToTarget.removeAllListeners();
        animateToTarget.cancel();
        // An interrupted run still lands on its own destination before the new run begins from
        // there.
        pageController.selectPage(targetPage);
    }

    private void animateToRightPageIndex(int index) {
        targetPage = index;
        cycleToRight();
    }

    private void animateToLeftPageIndex(int index) {
        targetPage = index;
        cycleToLeft();
    }

    private void cycleToLeft() {
        cyclesCount++;
        // This lets the scroller set its views for the current selection before the new animator
        // starts seeking.
        pageScroller.selectCorrectViews();
        // each cycle scrolls to 3 pixels short of a full page width
        animateToTarget = ValueAnimator.ofFloat(0, -pageController.getWidth() + 3).setDuration(getCycleToLeftDuration());
        animateToTarget.setInterpolator(getCycleLeftInterpolator());
        animateToTarget.addUpdateListener(cycleToLeftUpdateListener);
        animateToTarget.addListener(cycletoLeftEndListener);
        animateToTarget.start();
    }

    private AnimatorListenerAdapter cycletoLeftEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // If the limit ended the chain, cycleAnimsFinished has already run, so the page is not
            // selected again.
            if (endAnimBecauseMaxCyclesReached()) {
                return;
            }

            selectPage(pageController.getPrevPageIndex());

            // The chain continues while the selection is still right of the target; landing on or
            // past it finishes.
            if (pageController.getSelectedPageIndex() > targetPage) {
                cycleToLeft();
            } else {
                cycleAnimsFinished();
            }
        }
    };

    private void cycleToRight() {
        cyclesCount++;
        pageScroller.selectCorrectViews();
        // A rightward cycle feeds seekToLeft with values from 0 up to width minus 3, mirroring the
        // negative range used by cycleToLeft.
        animateToTarget = ValueAnimator.ofFloat(0, pageController.getWidth() - 3).setDuration(getCycleToRightDuration());
        animateToTarget.setInterpolator(getCycleRightInterpolator());
        animateToTarget.addUpdateListener(cycleToRightUpdateListener);
        animateToTarget.addListener(cycletoRightEndListener);
        animateToTarget.start();

    }

    private AnimatorListenerAdapter cycletoRightEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (endAnimBecauseMaxCyclesReached()) {
                return;
            }
            selectPage(pageController.getNextPageIndex());

            if (pageController.getSelectedPageIndex() < targetPage) {
                cycleToRight();
            } else {
                cycleAnimsFinished();
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener cycleToRightUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = ((Float) (animation.getAnimatedValue())).floatValue();
            pageScroller.seekToLeft(value);
        }
    };

    private ValueAnimator.AnimatorUpdateListener cycleToLeftUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float value = ((Float) (animation.getAnimatedValue())).floatValue();
            pageScroller.seekToRight(value);
        }
    };

    private long getCycleToLeftDuration() {
        long animDuration;
        // The branches are tested in order. For example, going from page 0 to 20 with one page per
        // cycle, cycle 1 gets 350 ms, cycles 2 to 8 get 60 ms, and cycle 9 gets 350 ms.
        if (nextCycleWillJumpToLastBecauseMaxCyclesReached()) {
            animDuration = DURATION_AT_ENDING_CYCLE;
        } else if (isFirstCycle && targetPage == pageController.getSelectedPageIndex() - 1) {
            animDuration = DURATION_AT_STARTING_CYCLE;
        } else if (targetPage == pageController.getSelectedPageIndex() - 1) {
            animDuration = DURATION_AT_ENDING_CYCLE;
        } else if (isFirstCycle) {
            animDuration = DURATION_AT_STARTING_CYCLE;
        } else {
            animDuration = DURATION_AT_FAST_CYCLE;
        }
        return animDuration;
    }

    private boolean nextCycleWillJumpToLastBecauseMaxCyclesReached() {
        // cyclesCount is raised when a cycle starts, so this holds all through the ninth cycle,
        // including its end listener.
        return (cyclesCount == MAX_CYCLE_COUNT_BEFORE_JUMP_TO_END - 1);
    }

    private long getCycleToRightDuration() {
        long animDuration;
        if (nextCycleWillJumpToLastBecauseMaxCyclesReached()) {
            animDuration = DURATION_AT_ENDING_CYCLE;
            } else if (isFirstCycle && targetPage == pageController.getSelectedPageIndex() + 1) {
            animDuration = DURATION_AT_STARTING_CYCLE;
        } else if (targetPage == pageController.getSelectedPageIndex() + 1) {
            animDuration = DURATION_AT_ENDING_CYCLE;
        } else if (isFirstCycle) {
            animDuration = DURATION_AT_STARTING_CYCLE;
        } else {
            animDuration = DURATION_AT_FAST_CYCLE;
        }
        return animDuration;
    }

    private android.view.animation.Interpolator getCycleLeftInterpolator() {
        android.view.animation.Interpolator interpolator;
        if (nextCycleWillJumpToLastBecauseMaxCyclesReached()) {
            interpolator = new DecelerateInterpolator(2);
        } else if (isFirstCycle && targetPage == pageController.getSelectedPageIndex() - 1) {
            interpolator = new AccelerateDecelerateInterpolator();
        } else if (targetPage == pageController.getSelectedPageIndex() - 1) {
            interpolator = new DecelerateInterpolator(2);
        } else if (isFirstCycle) {
            interpolator = new AccelerateInterpolator(1.2f);
            // Clearing the flag only in this branch means later cycles of a long run use the fast
            // settings; a first cycle that lands next to the target keeps the flag, which does not
            // matter because that run ends.
            isFirstCycle = false;
        } else {
            interpolator = new DecelerateInterpolator(1);
        }
        return interpolator;
    }

    private android.view.animation.Interpolator getCycleRightInterpolator() {
        android.view.animation.Interpolator interpolator;
        if (nextCycleWillJumpToLastBecauseMaxCyclesReached()) {
            interpolator = new DecelerateInterpolator(2);
        } else if (isFirstCycle && targetPage == pageController.getSelectedPageIndex() + 1) {
            interpolator = new AccelerateDecelerateInterpolator();
        } else if (targetPage == pageController.getSelectedPageIndex() + 1) {
            interpolator = new DecelerateInterpolator(2);
        } else if (isFirstCycle) {
            interpolator = new AccelerateInterpolator(1.2f);
            isFirstCycle = false;
        } else {
            interpolator = new DecelerateInterpolator(1);
        }
        return interpolator;
    }

    private void selectPage(int index) {
        // Pages within one of the target are selected normally. Pages further away use
        // selectPageWithoutLoadingFromWeb, unless this is the ninth cycle, which selects the
        // target itself and so ends the chain.
        if (Math.abs(targetPage - index) <= 1) {
            pageController.selectPage(index);
        } else {
            if (nextCycleWillJumpToLastBecauseMaxCyclesReached()) {
                pageController.selectPage(targetPage);
            } else {
                pageController.selectPageWithoutLoadingFromWeb(index);
            }
        }
    }

    private boolean endAnimBecauseMaxCyclesReached() {
        boolean result = false;
        // Equality is checked, so this fires only when a tenth cycle ends.
        if (cyclesCount == MAX_CYCLE_COUNT_BEFORE_JUMP_TO_END) {
            result = true;
            cycleAnimsFinished();
        }

        return result;
    }

    private void cycleAnimsFinished() {
        // This runs once per completed run: from animateToPageIndex, from an end listener that
        // reaches the target, or from the cycle limit. Clearing isAnimatingToPage last keeps
        // isAnimatingToPage true while listeners are notified.
        pageController.reloadAllArticlesIfOffline();

        pageController.centerSelectedViewHideOthers();

        pageController.notifyOnPageChangedListeners();
        pageController.notifyOnPageDisplayedListeners();

        isAnimatingToPage = false;
    }
}
