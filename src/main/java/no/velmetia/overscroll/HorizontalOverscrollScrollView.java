/*
 * Turns horizontal drags past either edge into a rubber-band offset, and turns flings that reach
 * an edge into a bounce. dispatchTouchEvent tracks the drag state and the raw horizontal distance
 * from touch-down. onTouchEvent then checks whether that distance points outward at an edge, sets
 * scrollMode, and passes an eased amount to the OverscrollTranslator. When the finger lifts at an
 * edge, setScrollMode hands the amount to the Bouncer for a snapback. Scroll-speed samples taken
 * in onScrollChanged set the size of the fling bounce in onOverScrolled.
 */
package no.velmetia.overscroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

import no.velmetia.overscroll.overscrolltranslator.HorizontalOffsetTranslator;
import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;

/**
 * A ScrollView that allows for when overscroll bounces are triggered to finger scroll
 * OR the list bounces forward, when scrolled to end.
 */
public class HorizontalOverscrollScrollView extends HorizontalScrollView {

    /**
     * Factor for the DecelerateInterpolator; a larger value eases harder, so the offset grows less
     * as the drag gets longer.
     */
    public static final float RUBBERBAND_INCREASE_STRENGT_FACTOR = 1.6f;
    /**
     * Shares this view's translator and pull listeners, which the setters pass on to it.
     */
    private final Bouncer bouncer = new Bouncer();
    /**
     * True from ACTION_DOWN until UP or CANCEL; dispatchTouchEvent sets it before onTouchEvent
     * sees the same event.
     */
    private boolean isBeeingDragged;
    private MODE scrollMode = MODE.NO_OFFSET;
    private float maxBounceBounds;
    /**
     * Raw X of the current event minus touchDownX; positive when the finger has moved right.
     */
    private float offsetX;
    private float screenHeight;
    private float touchDownX;
    /**
     * Never started; setCurrentPlayTime is used to read a value off its eased curve.
     */
    private ValueAnimator offsetAnimator;
    private float lastScrollX = 0;
    /**
     * Lags one sample behind nextScrollSpeed, because calculateScrollSpeed copies the old value
     * before computing a new one.
     */
    private float speed = 0;
    private float nextScrollSpeed;
    private OverscrollListView.OnBottomPullListener onBottomPullListener;
    private OverscrollListView.OnTopPullListener onTopPullListener;
    private float density;
    private OverscrollListView.OnPullReleaseListener onPullReleaseListener;
    private OverscrollTranslator overscrollTranslator;
    /**
     * Both bounds are in dp and are multiplied by density in initDimensions.
     */
    public static final int STANDARD_OVERSCROLL_DRAG_BOUNDS = 40;
    public static final int STANDARD_BOUNCE_BOOUNDS = 200;

    public HorizontalOverscrollScrollView(Context context) {
        super(context);
        init();
    }

    public HorizontalOverscrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalOverscrollScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OverscrollTranslator getOverscrollTranslator() {
        return overscrollTranslator;
    }

    public void setOverscrollTranslator(OverscrollTranslator overscrollTranslator) {
        this.overscrollTranslator = overscrollTranslator;
        this.bouncer.setOverscrollTranslator(overscrollTranslator);
    }

    private void init() {
        initDimensions();
        // Turns off the platform edge effect, so the translator and Bouncer give the only
        // overscroll feedback.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        overscrollTranslator = new HorizontalOffsetTranslator();
        this.bouncer.setOverscrollTranslator(overscrollTranslator);
    }

    private void initDimensions() {
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        density = getResources().getDisplayMetrics().density;
        // For example, density 2 gives 400 px.
        maxBounceBounds = STANDARD_BOUNCE_BOOUNDS * density;
        setMaxOverscrollBounds(STANDARD_OVERSCROLL_DRAG_BOUNDS * density);
    }

    /**
     * Sets the max offset allowed when dragging an {@link HorizontalOverscrollScrollView} view
     *
     * @param maxOverscrollBounds
     */
    public void setMaxOverscrollBounds(float maxOverscrollBounds) {
        // Play time stands in for the drag fraction: 0 to 10000 ms maps to 0 to
        // maxOverscrollBounds, for example 80 px at density 2.
        offsetAnimator = ValueAnimator.ofFloat(0, maxOverscrollBounds)
                .setDuration(10000);
        offsetAnimator.setInterpolator(new DecelerateInterpolator(RUBBERBAND_INCREASE_STRENGT_FACTOR));
    }

    public void setMaxBounceBounds(float maxBounceBounds) {
        this.maxBounceBounds = maxBounceBounds;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Samples the speed on every scroll change, so a fling that reaches an edge has a recent
        // value.
        calculateScrollSpeed();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Bounces only when no finger is down, that is, when a fling has carried the scroll to an
        // edge.
        if (!isBeeingDragged && isScrolledToStart()) {
            bouncer.startBouce(getFlingAmount(), this, true);
        } else if (!isBeeingDragged && isScrolledToEnd()) {
            bouncer.startBouce(getFlingAmount(), this, false);
        }
    }

    private void calculateScrollSpeed() {
        if (getChildCount() == 0) {
            return;
        }
        speed = nextScrollSpeed;
        // Distance in dp since the last sample; timeStep caps the interval at 0.021 s.
        float scrollDiff = (lastScrollX - getScrollX()) / density;
        float timeSinceLastScrollUpdate = FrameRateCounter.timeStep();
        float currSpeed = Math.abs(scrollDiff / timeSinceLastScrollUpdate);
        // Keeps the previous speed when the position has not changed. Example: 20 px at density 2
        // is 10 dp; over 0.016 s that is 625 dp/s, and divided by 200 it becomes 3.125.
        if (lastScrollX != getScrollX()) {
            nextScrollSpeed = currSpeed;
            nextScrollSpeed /= 200;
        }
        lastScrollX = getScrollX();
    }

    private float getFlingAmount() {
        // Caps speed at 35, so the bounce is at most 35/90 of maxBounceBounds. Speed 3.125 with
        // 400 px gives about 13.9 px.
        float scrollSpeedPercentOfMAxAmount = Math.min(35, speed) / 90;
        return (maxBounceBounds) * scrollSpeedPercentOfMAxAmount;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isBeeingDragged = true;
            touchDownX = ev.getRawX();
            // A new touch stops any running bounce and resets the translation and the listeners to
            // 0.
            cancelOverscroll();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cleared before super dispatches, so the onTouchEvent that runs for this release sees
            // the view as no longer dragged.
            isBeeingDragged = false;
            setScrollMode(MODE.NO_OFFSET);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Raw screen coordinates do not shift when the view itself is translated.
            offsetX = ev.getRawX() - touchDownX;
        }
        super.dispatchTouchEvent(ev);
        // Every event is reported as consumed, whatever super returns.
        return true;
    }

    private void cancelOverscroll() {
        offsetX = 0;
        overscrollTranslator.cancel(0,this);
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
    public boolean onTouchEvent(final MotionEvent ev) {
        if (isScrolledToEnd() && offsetX < 0) {
            // The first event at an edge rebases touchDownX, so overscroll is measured from the
            // point where the edge was reached.
            if (scrollMode == MODE.NO_OFFSET) {
                touchDownX = ev.getRawX();
            } else {
                invokeBottomOverscroll();
            }
            // On release, dispatchTouchEvent has already set NO_OFFSET and cleared the drag flag,
            // so this switch triggers invokePullRelease.
            setScrollMode(MODE.TOP_OFFSET);
            cancelListViewScrollWhenDragging(ev);
            super.onTouchEvent(ev);
        } else if (isScrolledToStart() && offsetX > 0) {
            if (scrollMode == MODE.NO_OFFSET) {
                touchDownX = ev.getRawX();
            } else {
                invokeTopOverscroll();
            }
            setScrollMode(MODE.BOTTOM_OFFSET);
            cancelListViewScrollWhenDragging(ev);
            super.onTouchEvent(ev);
        } else {
            if (scrollMode != MODE.NO_OFFSET) {
                // On leaving the edge, the event is rewritten as DOWN so super begins a fresh
                // scroll from here.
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
        // Beyond 4 dp (8 px at density 2), the event is turned into CANCEL so the base scroll view
        // stops dragging while the translator shows the offset.
        if (Math.abs(offsetX) > 4 * density) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
    }

    private void invokeBottomOverscroll() {
        float overscrollAmount = getOverscrollAmount();
        overscrollTranslator.translatBottom(overscrollAmount, this);
        if (onBottomPullListener != null) onBottomPullListener.onPull(offsetX);
    }

    private void invokeTopOverscroll() {
        float overscrollAmount = getOverscrollAmount();
        overscrollTranslator.translatTop(overscrollAmount, this);
        if (onTopPullListener != null) onTopPullListener.onPull(overscrollAmount);
    }

    private float getOverscrollAmount() {
        // Uses screenHeight as the full range. Example: offsetX -300 with a height of 1920 gives
        // 0.156, which is 1562 ms of play time on the eased curve; the sign is then restored from
        // offsetX.
        float offsetInPercentOfMaxPossible = Math.abs(offsetX / screenHeight);
        offsetAnimator.setCurrentPlayTime((long) (10000 * offsetInPercentOfMaxPossible));
        float overscrollAmount = (Float) offsetAnimator.getAnimatedValue();
        if (offsetX < 0) overscrollAmount = -overscrollAmount;
        return overscrollAmount;
    }

    private void setScrollMode(MODE newScrollMode) {
        // Releases only when leaving NO_OFFSET while not dragged, which is the release path traced
        // in onTouchEvent.
        if (newScrollMode != scrollMode && scrollMode == MODE.NO_OFFSET && !isBeeingDragged) {
            invokePullRelease();
        }
        scrollMode = newScrollMode;
    }

    private void invokePullRelease() {
        float overscrollAmount = getOverscrollAmount();
        if (isScrolledToStart()) {
            bouncer.pullReleaseSnapback(overscrollAmount, this, true);
        } else {
            // At the end edge the amount is negative, so it is negated before reaching the
            // Bouncer.
            bouncer.pullReleaseSnapback(-overscrollAmount, this, false);
        }
        if (onPullReleaseListener != null) onPullReleaseListener.onPullRelease(overscrollAmount);
    }

    public boolean isScrolledToStart() {
        return getChildCount() == 0 || getScrollX() == 0;
    }

    public boolean isScrolledToEnd() {
        // The child width minus the viewport width is the largest scroll. Without a child, both
        // edge checks return true.
        return getChildCount() == 0 || getChildAt(0).getWidth() - getWidth() <= Math.abs(getScrollX());
    }

    public void setOnBottomPullListener(OverscrollListView.OnBottomPullListener onBottomPullListener) {
        this.onBottomPullListener = onBottomPullListener;
        bouncer.setOnBottomPullListener(onBottomPullListener);
    }

    public void setOnTopPullListener(OverscrollListView.OnTopPullListener onTopPullListener) {
        this.onTopPullListener = onTopPullListener;
        bouncer.setOnTopPullListener(onTopPullListener);
    }

    public void setOnPullReleaseListener(OverscrollListView.OnPullReleaseListener onPullReleaseListener) {
        this.onPullReleaseListener = onPullReleaseListener;
    }

    /**
     * Records which edge branch of onTouchEvent is active; TOP_OFFSET is set at the end edge and
     * BOTTOM_OFFSET at the start.
     */
    enum MODE {
        TOP_OFFSET, NO_OFFSET, BOTTOM_OFFSET
    }
}
