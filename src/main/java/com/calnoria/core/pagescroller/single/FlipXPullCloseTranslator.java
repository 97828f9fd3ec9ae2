/*
 * Turns overscroll offsets from an OverscrollWebView into transforms on an ArticleViewPager to
 * make a pull-to-close gesture. While dragged, the pager tilts and follows the pull. Once the pull
 * passes 40% of the maximum overscroll bounds, it enters a close state: it scales down, follows
 * the finger directly and tilts by a smoothed finger velocity. The constructor wires a touch
 * listener plus pull-begin, pull-release, snap-back and page-change listeners, which share raw
 * touch coordinates, velocities and the close-state flags through fields. Releasing in the close
 * state fires OnCloseListener, deferred until the scale-down animation ends if it is still
 * running.
 */
package com.calnoria.core.pagescroller.single;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.QuintIn;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupViewListAdapter;
import com.calnoria.utils.FrameRateCounter;
import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;

import no.velmetia.overscroll.Bouncer;
import no.velmetia.overscroll.OverscrollWebView;
import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;

public class FlipXPullCloseTranslator implements OverscrollTranslator {

    /**
     * Pager scale in the close state; scaleUp always animates from this value back to 1, whatever
     * the current scale is.
     */
    private static final float MAX_SCALED_DOWN = 0.75f;

    /**
     * Fraction of getMaxOverscrollBounds a drag must pass to enter the close state, and also how
     * far the background follows the offset before that. With bounds of 500, the close state
     * starts past an offset of 200.
     */
    private static final float OFFSET_PERCENT_BEFORE_SCALE_DOWN = 0.4f;

    /**
     * Pager translation per unit of drag offset before the close state, so an offset of 100 moves
     * the pager 180 px.
     */
    private static final float PULL_OFFSET_EXTRA_SPEED = 1.8f;

    /**
     * Milliseconds for the scale down and the background's return to rest when the close state
     * begins.
     */
    private static final int SCALE_DURATION_DOWN = 250;

    /**
     * Milliseconds for the scale up and horizontal recentering when leaving the close state.
     */
    private static final int SCALE_DURATION = 350;

    private View backgroundview;

    private OverscrollWebView webView;

    private ViewGroup viewContainer;

    private boolean isDisabled = false;

    private OnCloseListener onCloseListener;

    /**
     * Tension 1.0 lets scaleUp overshoot slightly past 1 before settling.
     */
    private OvershootInterpolator scaleInterpolator = new OvershootInterpolator(1.0f);

    /**
     * Obtained once in the constructor and cleared on every ACTION_DOWN, so one tracker serves all
     * gestures.
     */
    private VelocityTracker velocityTracker = null;

    /**
     * True while the background view is shown and the container has the light colour; guards
     * setupForPullToClose so it runs once per gesture.
     */
    boolean isUISetupForPullToClose = false;

    /**
     * Set on a close-state release; blocks translatTop, translatBottom and cancel for 500 ms so
     * the close animation is not overwritten.
     */
    boolean isExiting = false;

    private ArticleViewPager articleViewPager;

    /**
     * Set when the drag crosses the threshold. It switches touch handling to finger-following and
     * makes the release close the article.
     */
    private boolean isInCloseState = false;

    /**
     * Kept so the release handler can tell whether the scale down is still running and attach its
     * end listener.
     */
    private ObjectAnimator scaleXDown;

    /**
     * Pointer count of the previous touch event; a drop from 2 to 1 cancels the gesture.
     */
    int pointercoint = 1;

    /**
     * Last raw screen coordinates, captured as the anchor when the close state begins.
     */
    float previousTouchY;

    float previousTouchX;

    /**
     * Tracker velocities in px per second, decayed on each rotation frame after the last touch
     * sample.
     */
    float velocityY;

    float velocityX;

    /**
     * Smoothed velocities that ease toward velocityX/Y and become the tilt angles.
     */
    float drawingVelocityX;

    float drawingVelocityY;

    /**
     * Used only as a per-frame tick; its animated value is never read. It is created lazily and
     * reused.
     */
    ValueAnimator rotationUpdate;

    /**
     * Raw touch position when the close state began; finger-following offsets are measured from
     * it.
     */
    float closeStateStartTouchX;

    float closeStateStartTouchY;

    boolean isTablet;

    /**
     * Pager Y when the close state began, the base for vertical finger-following.
     */
    float floatCloseStateStartTranslationY;

    public FlipXPullCloseTranslator(OverscrollWebView webView, View backgroundView, ViewGroup viewContainer,
            ArticleViewPager pager) {
        this.backgroundview = backgroundView;
        this.webView = webView;
        this.viewContainer = viewContainer;
        velocityTracker = VelocityTracker.obtain();

        // Listeners only read articleViewPager when they fire, after the assignment below.
        registerListeners(webView, pager);
        articleViewPager = pager;
        // Each layout pass during a drag hides the selected card again, so a relayout mid-pull
        // cannot leave it visible.
        backgroundview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (FlipXPullCloseTranslator.this.webView.isBeeingDragged()) {
                    hideSelectedView();
                }
            }
        });
        isTablet = TabletUtils.shouldUseTabletFeatures(webView.getContext());
    }

    private void registerListeners(OverscrollWebView webView, ArticleViewPager pager) {
        webView.setOnTouchListener(getTouchListener());
        webView.addOnPullReleaseListener(getOnPullReleaseListener());
        webView.addOnPullBeginListener(getOnPullBeginListener());
        webView.setOnSnapBackFinishedListener(getOnSnapbakcFinishedListener());
        pager.addPageChangedListener(getPageChangeListener());
    }

    /**
     * After a page change, the article whose card was hidden is now the left or right neighbour,
     * so both neighbours' cards inside viewContainer get full alpha again.
     */
    private void resetAlphaOnCardViews() {
        View prev, next;
        ArticleView prevPagerView = articleViewPager.getNextPageToLeftView();
        if (prevPagerView != null) {
            prev =
                    ArticleGroupViewListAdapter.getSelectedArticleView(prevPagerView.getCurrentDataSourceItem()
                            .getArticleId(), viewContainer);
            if (prev != null) {
                prev.setAlpha(1f);
            }
        }
        ArticleView nextPagerView = articleViewPager.getNextPageToRightView();
        if (nextPagerView != null) {
            next =
                    ArticleGroupViewListAdapter.getSelectedArticleView(nextPagerView.getCurrentDataSourceItem()
                            .getArticleId(), viewContainer);
            if (next != null) {
                next.setAlpha(1f);
            }
        }
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Returning false lets the web view still handle every event; this listener only observes.
     */
    private View.OnTouchListener getTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // When one of two fingers lifts, raw coordinates may come from the other finger,
                // so the offset from the close-state anchor would jump; the gesture is cancelled
                // instead.
                if (pointercoint == 2 && event.getPointerCount() == 1) {
                    cancelWhenSwichingActivePointer();
                }

                pointercoint = event.getPointerCount();

                // Recorded first, before the web view's own handling of this event, so a threshold
                // crossing triggered by this event anchors at its position.
                setTouchCoords(event);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    initVelocityTracker(event);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    addTranslateMovement(event);
                    addVelocityTrackerMovement(event);
                }

                return false;
            }

            private void setTouchCoords(MotionEvent event) {
                previousTouchX = event.getRawX();
                previousTouchY = event.getRawY();
            }

            // In the close state the pager follows the finger. Starting at Y 0, a 120 px downward
            // move gives translationY 120. Outside the close state the tilt ticker is stopped.
            private void addTranslateMovement(MotionEvent event) {
                if (isInCloseState) {
                    float offsetX = event.getRawX() - closeStateStartTouchX;
                    float offsetY = event.getRawY() - closeStateStartTouchY;

                    articleViewPager.setTranslationX(offsetX);
                    articleViewPager.setTranslationY(floatCloseStateStartTranslationY + offsetY);
                    startRotationUpdateAnim();
                }
                else {
                    if (rotationUpdate != null) {
                        if (rotationUpdate.isRunning()) {
                            rotationUpdate.cancel();
                        }
                    }
                }
            }

            // The event is moved to raw screen coordinates for the tracker, so velocity ignores
            // any translation of the view. It is then restored so the web view gets its original
            // local coordinates.
            private void addVelocityTrackerMovement(MotionEvent event) {
                float origTouchX = event.getX();
                float origTouchY = event.getY();
                event.setLocation(event.getRawX(), event.getRawY());
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000/* px per sec */);
                velocityX = velocityTracker.getXVelocity();
                velocityY = velocityTracker.getYVelocity();
                event.setLocation(origTouchX, origTouchY);
            }

            // Clearing on down keeps samples from a previous gesture out of the new velocity.
            private void initVelocityTracker(MotionEvent event) {
                velocityTracker.clear();
                velocityTracker.addMovement(event);
                velocityX = velocityY = 0;
            }

        };
    }

    /**
     * Clears the flags and tilt only; translation and scale stay as they are.
     */
    private void cancelWhenSwichingActivePointer() {
        reset();
        if (rotationUpdate != null) {
            rotationUpdate.cancel();
        }
        articleViewPager.setRotationY(0);
        articleViewPager.setRotationX(0);
    }

    /**
     * Runs for 3 s from the last restart. If touch moves stop for longer, the tilt freezes at its
     * last value until the next move restarts it.
     */
    private void startRotationUpdateAnim() {
        if (rotationUpdate == null) {
            rotationUpdate = ValueAnimator.ofFloat(0f, 1f).setDuration(3000);
            rotationUpdate.addUpdateListener(getRotationUpdateListener());
        }
        if (!rotationUpdate.isRunning()) {
            rotationUpdate.start();
            FrameRateCounter.timeStep();
        }
    }

    /**
     * Each frame the raw velocity decays by the frame step, and the drawn velocity eases toward it
     * at five times the step. With a step of 0.016, velocityX 1000 becomes 984, and
     * drawingVelocityX goes from 0 to about 78.7, so rotationY is about 0.39 degrees.
     */
    private ValueAnimator.AnimatorUpdateListener getRotationUpdateListener() {
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float timesinceLastUpdate = FrameRateCounter.timeStep();

                velocityX -= velocityX * timesinceLastUpdate;
                velocityY -= velocityY * timesinceLastUpdate;

                drawingVelocityX += (velocityX - drawingVelocityX) * 5f * timesinceLastUpdate;
                drawingVelocityY += (velocityY - drawingVelocityY) * 5f * timesinceLastUpdate;

                articleViewPager.setRotationY(drawingVelocityX / 200f);
                articleViewPager.setRotationX(drawingVelocityY * -1 / 300f);

            }
        };
    }

    @Override
    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    /**
     * Transforms are reset only outside the close state and exit, so a scaled-down, closing pager
     * is not snapped back. The hardware layer is dropped once the pager is flat again.
     */
    @Override
    public void cancel(float offsetAmount, ViewGroup view) {
        if (!isDisabled && !isInCloseState && !isExiting) {
            articleViewPager.setTranslationY(0);
            articleViewPager.setRotationX(0);
            articleViewPager.setRotationY(0);
            articleViewPager.setTranslationX(0);
            articleViewPager.setScaleX(1f);
            articleViewPager.setScaleY(1f);
            if (articleViewPager.getLayerType() != View.LAYER_TYPE_NONE) {
                articleViewPager.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }

    }

    /**
     * During a drag the pull-to-close UI is shown and the finger drives the pager. Otherwise the
     * bounce animation drives it, and once the offset falls below 2 the regular black background
     * returns.
     */
    @Override
    public void translatTop(float offsetAmount, ViewGroup view) {
        if (!isDisabled && !isExiting) {
            if (webView.isBeeingDragged()) {
                setupForPullToClose();
                translateWithTouch(offsetAmount, view);
            }
            else {
                translateTopWithoutTouch(offsetAmount, view);
                if (offsetAmount < 2) {
                    setupForRegularBounce();
                }
            }
        }

    }

    /**
     * Before the close state the pager moves 1.8x the offset and the background 0.4x, with the
     * pivot near the bottom so rotationX tips the page; an offset of 220 gives 2 degrees.
     */
    private void translateWithTouch(float offsetAmount, ViewGroup containerView) {

        if (containerView.getLayerType() != View.LAYER_TYPE_HARDWARE) {
            articleViewPager.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        float maxOffset = webView.getMaxOverscrollBounds();
        if (!isInCloseState) {
            backgroundview.setTranslationY(offsetAmount * OFFSET_PERCENT_BEFORE_SCALE_DOWN);
            // translate the view
            articleViewPager.setTranslationY(offsetAmount * PULL_OFFSET_EXTRA_SPEED);
            articleViewPager.setPivotX(containerView.getMeasuredWidth() / 2);
            articleViewPager.setPivotY(containerView.getHeight() * 0.90f);

            if (!isPreKitKatTabletBottomPull(offsetAmount)) {
                articleViewPager.setRotationX(offsetAmount / 110);
            }
        }
        // With bounds of 500, an offset of 210 (0.42) enters the close state and 190 (0.38) leaves
        // it. Exactly 0.4 changes nothing. Pre-KitKat tablet bottom pulls skip this block, so they
        // never enter the close state.
        if (!isPreKitKatTabletBottomPull(offsetAmount)) {
            float percentOffset = Math.abs(offsetAmount / maxOffset);
            if (percentOffset > OFFSET_PERCENT_BEFORE_SCALE_DOWN && !isInCloseState) {
                isInCloseState = true;

                animateBackgroundToCloseState();
                scaleDown();
                // animate pivot Y to center
                ObjectAnimator pivotAnim =
                        ObjectAnimator.ofFloat(articleViewPager, "pivotY",
                                articleViewPager.getPivotY(),
                                articleViewPager.getHeight() / 2).setDuration(200);
                pivotAnim.setInterpolator(new QuintIn());
                pivotAnim.start();

                // Anchoring at the crossing makes finger-following start from the pager's current
                // position without a jump.
                initCLoseStateStartValues();
            } else if (percentOffset < OFFSET_PERCENT_BEFORE_SCALE_DOWN && isInCloseState) {
                isInCloseState = false;

                animateBackgroundToRegSTate(offsetAmount);
                scaleUp();

                // animate pivot Y to bottom
                ObjectAnimator pivotAnim =
                        ObjectAnimator.ofFloat(articleViewPager, "pivotY",
                                articleViewPager.getPivotY(),
                                containerView.getHeight() * 0.90f).setDuration(200);
                pivotAnim.setInterpolator(new QuintIn());
                pivotAnim.start();

                centerXCoord();

                // move it back to 0
                ObjectAnimator rotationYAnimation =
                        ObjectAnimator.ofFloat(articleViewPager, View.ROTATION_Y,
                                articleViewPager.getRotationY(), 0f).setDuration(200);
                rotationYAnimation.setInterpolator(new QuintIn());
                rotationYAnimation.start();

            }

        }

    }

    /**
     * Slides the pager back to its horizontal origin with the same easing as the scale up.
     */
    private void centerXCoord() {
        ObjectAnimator xAnimation =
                ObjectAnimator.ofFloat(articleViewPager, View.TRANSLATION_X,
                        articleViewPager.getX(), 0f).setDuration(SCALE_DURATION);
        xAnimation.setInterpolator(new QuintIn());
        xAnimation.start();
    }

    private void initCLoseStateStartValues() {
        closeStateStartTouchY = previousTouchY;
        closeStateStartTouchX = previousTouchX;
        floatCloseStateStartTranslationY = articleViewPager.getY();
    }

    /**
     * Both axes use the shared overshoot interpolator, so the pager bounces slightly as it returns
     * to full size.
     */
    private void scaleUp() {
        ObjectAnimator scaleXAnimation =
                ObjectAnimator.ofFloat(articleViewPager, View.SCALE_X, MAX_SCALED_DOWN, 1f).setDuration(SCALE_DURATION);
        scaleXAnimation.setInterpolator(scaleInterpolator);
        scaleXAnimation.start();

        ObjectAnimator scaleYAnimation =
                ObjectAnimator.ofFloat(articleViewPager, View.SCALE_Y, MAX_SCALED_DOWN, 1f).setDuration(SCALE_DURATION);
        scaleYAnimation.setInterpolator(scaleInterpolator);
        scaleYAnimation.start();
    }

    /**
     * The X animator is stored so the release handler can wait for it to end.
     */
    private void scaleDown() {
        scaleXDown =
                ObjectAnimator.ofFloat(articleViewPager, View.SCALE_X, 1f, MAX_SCALED_DOWN).setDuration(SCALE_DURATION_DOWN);
        scaleXDown.setInterpolator(new QuintIn());
        scaleXDown.start();

        ObjectAnimator scaleYAnimation =
                ObjectAnimator.ofFloat(articleViewPager, View.SCALE_Y, 1f, MAX_SCALED_DOWN).setDuration(SCALE_DURATION_DOWN);
        scaleYAnimation.setInterpolator(new QuintIn());
        scaleYAnimation.start();

    }

    /**
     * The background returns from its partial translation to rest and fades in to full alpha.
     */
    private void animateBackgroundToCloseState() {
        ObjectAnimator translationYAnimation =
                ObjectAnimator.ofFloat(backgroundview, View.TRANSLATION_Y,
                        backgroundview.getTranslationY(), 0f).setDuration(SCALE_DURATION_DOWN);
        translationYAnimation.setInterpolator(new QuintIn());
        translationYAnimation.start();
        ObjectAnimator.ofFloat(backgroundview, View.ALPHA, backgroundview.getAlpha(), 1f)
                .setDuration(SCALE_DURATION_DOWN).start();
    }

    /**
     * The background fades to 0.2 and jumps back to following the drag at 0.4x the offset within
     * 100 ms.
     */
    private void animateBackgroundToRegSTate(float offsetAmount) {
        ObjectAnimator.ofFloat(backgroundview, View.ALPHA, backgroundview.getAlpha(), 0.2f)
                .setDuration(100).start();
        ObjectAnimator ttranslationYAnimation =
                ObjectAnimator.ofFloat(backgroundview, View.TRANSLATION_Y,
                        1f, OFFSET_PERCENT_BEFORE_SCALE_DOWN * offsetAmount).setDuration(100);
        ttranslationYAnimation.setInterpolator(new LinearInterpolator());
        ttranslationYAnimation.start();

    }

    /**
     * Only undoes the pull-to-close UI, and never while in the close state.
     */
    private void setupForRegularBounce() {
        if (isUISetupForPullToClose && !isInCloseState) {
            backgroundview.setVisibility(View.GONE);
            viewContainer.setBackgroundColor(Color.BLACK);
            isUISetupForPullToClose = false;
        }
    }

    private void setupForPullToClose() {
        if (!isUISetupForPullToClose) {
            backgroundview.setVisibility(View.VISIBLE);
            viewContainer.setBackgroundColor(viewContainer.getResources().getColor(R.color.fragment_background_light));
            isUISetupForPullToClose = true;
        }
    }

    /**
     * Bounce tracking: the pager moves 0.85x the offset and tilts by offset/110 around a pivot at
     * 90% of its height.
     */
    private void translateTopWithoutTouch(float offsetAmount, ViewGroup containerView) {

        if (articleViewPager.getLayerType() != View.LAYER_TYPE_HARDWARE) {
            articleViewPager.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // translate the view
        articleViewPager.setTranslationY(offsetAmount * 0.85f);
        articleViewPager.setPivotX(articleViewPager.getMeasuredWidth() / 2);
        articleViewPager.setPivotY(articleViewPager.getHeight() * 0.90f);
        if (!isPreKitKatTabletBottomPull(offsetAmount)) {
            articleViewPager.setRotationX(offsetAmount / 110);

        }

    }

    /**
     * A bottom pull reports negative offsets, so the return to regular UI checks the absolute
     * offset. Pre-KitKat tablets skip the pull-to-close background on bottom pulls.
     */
    @Override
    public void translatBottom(float offsetAmount, ViewGroup view) {
        if (!isDisabled && !isExiting) {
            if (webView.isBeeingDragged()) {
                if (!isPreKitKatTabletBottomPull(offsetAmount)) {
                    setupForPullToClose();
                }
                translateWithTouch(offsetAmount, view);
            }
            else {
                translateTopWithoutTouch(offsetAmount, view);
                if (Math.abs(offsetAmount) < 2) {
                    setupForRegularBounce();
                }
            }
        }

    }

    // true for a bottom pull on a tablet below KitKat, where the rotation is skipped
    private boolean isPreKitKatTabletBottomPull(float offsetAmount) {
        return isTablet && !SDKVersionHelper.isKitkatSDKOrGreater() && (offsetAmount < 0);
    }

    /**
     * In the close state a release closes the article: the overscroll is cancelled, tilting stops
     * unless the scale down is still running, and the listener fires now or when the scale down
     * ends. Any other release shows the hidden grid card again.
     */
    public OverscrollWebView.OnPullReleaseListener getOnPullReleaseListener() {
        return new OverscrollWebView.OnPullReleaseListener() {

            @Override
            public void onPullRelease(float velocity, View view) {

                if (isInCloseState) {
                    isExiting = true;
                    webView.cancelOverscroll();
                    if (rotationUpdate != null) {
                        if (scaleXDown != null && scaleXDown.isRunning()) {
                            // keep rotating; the rotation is cancelled once the scale down ends
                        } else {
                            rotationUpdate.cancel();
                        }
                    }
                    if (onCloseListener != null) {
                        if (scaleXDown != null && scaleXDown.isRunning()) {
                            waitForScaleDownToFinish();
                        } else {
                            onCloseListener.onCloseEvent();
                        }
                    }
                    webView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isExiting = false;
                        }
                    }, 500);
                } else {
                    resetSelectedViewAlpha();
                }
            }

            // The end listener fires the close and then removes itself, so it fires once. Zeroing
            // the velocities lets the tilt decay toward flat while waiting.
            private void waitForScaleDownToFinish() {
                scaleXDown.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        onCloseListener.onCloseEvent();
                        scaleXDown.removeAllListeners();
                        if (rotationUpdate != null) {
                            rotationUpdate.cancel();
                        }
                    }
                });
                velocityX = velocityY = 0;
            }
        };
    }

    /**
     * Clears only the flags; transforms and background visibility are left as they are.
     */
    public void reset() {
        this.isInCloseState = false;
        isUISetupForPullToClose = false;
    }

    public OverscrollWebView.OnPullBeginListener getOnPullBeginListener() {
        return new OverscrollWebView.OnPullBeginListener() {

            @Override
            public void onPullBegin(View view) {
                hideSelectedView();

            }
        };
    }

    /**
     * Hides the current article's card inside backgroundview. It is shown again by a release
     * outside the close state or by a page change.
     */
    private void hideSelectedView() {
        View selectedView =
                ArticleGroupViewListAdapter.getSelectedArticleView(articleViewPager.getSelectedPageView()
                        .getCurrentDataSourceItem()
                        .getArticleId(), (ViewGroup) backgroundview);
        if (selectedView != null) {
            selectedView.setAlpha(0f);
        }
    }

    private void resetSelectedViewAlpha() {
        View selectedView =
                ArticleGroupViewListAdapter.getSelectedArticleView(articleViewPager.getSelectedPageView()
                        .getCurrentDataSourceItem()
                        .getArticleId(), (ViewGroup) backgroundview);
        if (selectedView != null) {
            selectedView.setAlpha(1f);
        }
    }

    /**
     * Once the bounce has settled, the close-state flags are cleared for the next gesture.
     */
    public Bouncer.OnSnapBackFinishedListener getOnSnapbakcFinishedListener() {
        return new Bouncer.OnSnapBackFinishedListener() {
            @Override
            public void onSnapBackFinished() {
                reset();
            }
        };
    }

    /**
     * Returning false keeps this listener registered for every page change.
     */
    public ArticleViewPager.PageChangedListener getPageChangeListener() {
        return new ArticleViewPager.PageChangedListener() {

            @Override
            public boolean shouldBeRemovedOnCallback() {
                return false;
            }

            @Override
            public void onPageChanged(int position) {
                resetAlphaOnCardViews();

            }

        };
    }

    /**
     * Notified once for each release made in the close state.
     */
    public static interface OnCloseListener {
        void onCloseEvent();
    }

}
