package no.velmetia.overscroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.velmetia.overscroll.overscrolltranslator.OffsetTranslator;
import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;

/**
 * ListView that moves itself through an OverscrollTranslator when dragged past its first or last
 * row, tells the pull listeners how far, and bounces when a fling reaches an edge. It works like
 * OverscrollWebView and HorizontalOverscrollScrollView.
 */
public class OverscrollListView extends ListView {

    /**
     * A pull at the bottom edge sets TOP_OFFSET and a pull at the top edge sets BOTTOM_OFFSET;
     * NO_OFFSET means the list scrolls normally.
     */
    enum MODE {
        TOP_OFFSET, NO_OFFSET, BOTTOM_OFFSET
    }

    public static final float RUBBERBAND_INCREASE_STRENGT_FACTOR = 1.6f;
    public static final int STANDARD_OVERSCROLL_DRAG_BOUNDS = 40;
    public static final int STANDARD_BOUNCE_BOOUNDS = 200;

    private final Bouncer bouncer = new Bouncer();
    private final List<View> footerViews = new ArrayList<View>();
    private MODE scrollMode = MODE.NO_OFFSET;
    private boolean isBeeingDragged;
    private float maxBounceBounds;
    private float offsetY;
    private float touchDownY;
    private float screenHeight;
    private float density;
    private ValueAnimator offsetAnimator;
    private float speed;
    private float nextScrollSpeed;
    private int lastFirstPosition;
    private int lastFirstTop;
    private OnTopPullListener onTopPullListener;
    private OnBottomPullListener onBottomPullListener;
    private OnPullReleaseListener onPullReleaseListener;
    private OverscrollTranslator overscrollTranslator;
    private ListAdapter originalAdapter;

    public interface OnTopPullListener {
        void onPull(float amount);
    }

    public interface OnBottomPullListener {
        void onPull(float amount);
    }

    public interface OnPullReleaseListener {
        /**
         * The amount is the damped overscroll at release, negative after a pull past the bottom.
         */
        void onPullRelease(float amount);
    }

    public OverscrollListView(Context context) {
        super(context);
        init();
    }

    public OverscrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverscrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initDimensions();
        // The platform edge effect is turned off; overscroll is shown through the translator.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        overscrollTranslator = new OffsetTranslator();
        bouncer.setOverscrollTranslator(overscrollTranslator);
    }

    private void initDimensions() {
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        density = getResources().getDisplayMetrics().density;
        maxBounceBounds = STANDARD_BOUNCE_BOOUNDS * density;
        setMaxOverscrollBounds(STANDARD_OVERSCROLL_DRAG_BOUNDS * density);
    }

    public void setOverscrollTranslator(OverscrollTranslator overscrollTranslator) {
        this.overscrollTranslator = overscrollTranslator;
        this.bouncer.setOverscrollTranslator(overscrollTranslator);
    }

    public void setMaxOverscrollBounds(float maxOverscrollBounds) {
        // Never started: it maps a play time to a value along the decelerating curve, with 10000
        // ms standing for the full range.
        offsetAnimator = ValueAnimator.ofFloat(0, maxOverscrollBounds).setDuration(10000);
        offsetAnimator.setInterpolator(new DecelerateInterpolator(RUBBERBAND_INCREASE_STRENGT_FACTOR));
    }

    public void setMaxBounceBounds(float maxBounceBounds) {
        this.maxBounceBounds = maxBounceBounds;
    }

    /**
     * Keeps the adapter as given, since ListView wraps it once header or footer views exist.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        originalAdapter = adapter;
        super.setAdapter(adapter);
    }

    public ListAdapter getOriginalAdapter() {
        return originalAdapter;
    }

    /**
     * ListView.addFooterView(View) comes through here as well.
     */
    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        footerViews.add(v);
        super.addFooterView(v, data, isSelectable);
    }

    /**
     * The footer views in the order they were added.
     */
    public List<View> getFooterViews() {
        return footerViews;
    }

    /**
     * AbsListView calls this with dummy values after every scroll and layout of its rows.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        calculateScrollSpeed();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A fling that hits an edge with no finger down starts one bounce.
        if (!isBeeingDragged && isScrolledToTop() && !bouncer.isBounceInProgess()) {
            bouncer.startBouce(getFlingAmount(), this, true);
        } else if (!isBeeingDragged && isScrolledToBottom() && !bouncer.isBounceInProgess()) {
            bouncer.startBouce(getFlingAmount(), this, false);
        }
    }

    /**
     * A ListView moves its rows instead of its scroll position, so the distance is read from a
     * row that was visible at the previous call. As in the sibling views, the speed used is one
     * update behind the newest measurement.
     */
    private void calculateScrollSpeed() {
        if (getChildCount() == 0) {
            return;
        }
        speed = nextScrollSpeed;
        float timeSinceLastScrollUpdate = FrameRateCounter.timeStep();
        int index = lastFirstPosition - getFirstVisiblePosition();
        if (index >= 0 && index < getChildCount()) {
            float scrollDiff = (getChildAt(index).getTop() - lastFirstTop) / density;
            if (scrollDiff != 0) {
                nextScrollSpeed = Math.abs(scrollDiff / timeSinceLastScrollUpdate) / 200;
            }
        }
        lastFirstPosition = getFirstVisiblePosition();
        lastFirstTop = getChildAt(0).getTop();
    }

    private float getFlingAmount() {
        // Speed is capped at 35, so a bounce is at most 35/90 of maxBounceBounds.
        float scrollSpeedPercentOfMAxAmount = Math.min(35, speed) / 90;
        return maxBounceBounds * scrollSpeedPercentOfMAxAmount;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isBeeingDragged = true;
            touchDownY = ev.getRawY();
            // A new touch stops any bounce and puts the list back at rest.
            cancelOverscroll();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isBeeingDragged = false;
            setScrollMode(MODE.NO_OFFSET);
        }
        // Positive means the finger has moved down since touchDownY.
        offsetY = ev.getRawY() - touchDownY;
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void cancelOverscroll() {
        offsetY = 0;
        overscrollTranslator.cancel(0, this);
        cancelPull();
    }

    private void cancelPull() {
        bouncer.cancelAnim();
        if (onBottomPullListener != null) {
            onBottomPullListener.onPull(0);
        }
        if (onTopPullListener != null) {
            onTopPullListener.onPull(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On the first event at an edge only the touch point is recorded, so the pull is measured
        // from the edge rather than from the original touch.
        if (isScrolledToBottom() && offsetY < 0) {
            if (scrollMode == MODE.NO_OFFSET) {
                touchDownY = ev.getRawY();
            } else {
                invokeBottomOverscroll();
            }
            setScrollMode(MODE.TOP_OFFSET);
            cancelListViewScrollWhenDragging(ev);
            super.onTouchEvent(ev);
        } else if (isScrolledToTop() && offsetY > 0) {
            if (scrollMode == MODE.NO_OFFSET) {
                touchDownY = ev.getRawY();
            } else {
                invokeTopOverscroll();
            }
            setScrollMode(MODE.BOTTOM_OFFSET);
            cancelListViewScrollWhenDragging(ev);
            super.onTouchEvent(ev);
        } else {
            if (scrollMode != MODE.NO_OFFSET) {
                // The finger came back inside the content, so the list starts a fresh gesture.
                ev.setAction(MotionEvent.ACTION_DOWN);
                cancelOverscroll();
            }
            setScrollMode(MODE.NO_OFFSET);
        }
        if (scrollMode == MODE.NO_OFFSET) {
            super.onTouchEvent(ev);
        }
        return true;
    }

    private void cancelListViewScrollWhenDragging(MotionEvent ev) {
        // Beyond 4 dp of pull the list gets a cancel, so it stops scrolling and pressing rows.
        if (Math.abs(offsetY) > 4 * density) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
    }

    private void invokeBottomOverscroll() {
        float overscrollAmount = getOverscrollAmount();
        overscrollTranslator.translatBottom(overscrollAmount, this);
        if (onBottomPullListener != null) {
            onBottomPullListener.onPull(overscrollAmount);
        }
    }

    private void invokeTopOverscroll() {
        float overscrollAmount = getOverscrollAmount();
        overscrollTranslator.translatTop(overscrollAmount, this);
        if (onTopPullListener != null) {
            onTopPullListener.onPull(overscrollAmount);
        }
    }

    private float getOverscrollAmount() {
        float offsetInPercentOfMaxPossible = Math.abs(offsetY / screenHeight);
        offsetAnimator.setCurrentPlayTime((long) (10000 * offsetInPercentOfMaxPossible));
        float overscrollAmount = (Float) offsetAnimator.getAnimatedValue();
        // The curve gives only the size; the sign follows the drag direction.
        if (offsetY < 0) {
            overscrollAmount = -overscrollAmount;
        }
        return overscrollAmount;
    }

    /**
     * The release runs when an edge is reached again with no finger down, which is how the up
     * event at an edge arrives after dispatchTouchEvent has set NO_OFFSET.
     */
    private void setScrollMode(MODE newScrollMode) {
        if (newScrollMode != scrollMode && scrollMode == MODE.NO_OFFSET && !isBeeingDragged) {
            invokePullRelease();
        }
        scrollMode = newScrollMode;
    }

    /**
     * The snapback starts before the listener runs, so an animation the listener starts on the
     * same view updates after the snapback in each frame.
     */
    private void invokePullRelease() {
        float overscrollAmount = getOverscrollAmount();
        if (isScrolledToTop() && overscrollAmount > 0) {
            bouncer.pullReleaseSnapback(overscrollAmount, this, true);
        } else {
            bouncer.pullReleaseSnapback(-overscrollAmount, this, false);
        }
        if (onPullReleaseListener != null) {
            onPullReleaseListener.onPullRelease(overscrollAmount);
        }
    }

    public boolean isScrolledToTop() {
        // An empty list counts as scrolled to the top.
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    public boolean isScrolledToBottom() {
        return getChildCount() == 0
                || (getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    public void setOnTopPullListener(OnTopPullListener onTopPullListener) {
        this.onTopPullListener = onTopPullListener;
        bouncer.setOnTopPullListener(onTopPullListener);
    }

    public void setOnBottomPullListener(OnBottomPullListener onBottomPullListener) {
        this.onBottomPullListener = onBottomPullListener;
        bouncer.setOnBottomPullListener(onBottomPullListener);
    }

    public void setOnPullReleaseListener(OnPullReleaseListener onPullReleaseListener) {
        this.onPullReleaseListener = onPullReleaseListener;
    }
}
