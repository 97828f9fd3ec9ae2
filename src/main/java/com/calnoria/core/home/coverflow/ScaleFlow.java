package com.calnoria.core.home.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import no.velmetia.overscroll.HorizontalOverscrollScrollView;

/**
 * Horizontal cover flow. Covers are laid side by side at a fixed spacing, each cover is scaled
 * (and faded, with a min alpha below 1) by its distance from the centre, and the flow always comes
 * to rest with a cover centred. The centred cover is the selected one.
 */
public class ScaleFlow extends HorizontalOverscrollScrollView {

    /**
     * A scroll counts as ended when no scroll change has come for this long.
     */
    private static final int SCROLL_END_DELAY = 100;
    /**
     * A fling is taken to carry on for this many seconds at its release velocity.
     */
    private static final float FLING_PROJECTION_SECONDS = 0.25f;

    private final RelativeLayout container;
    /**
     * This counts covers added since resetChildCount, and removeAllCoverFlowViews leaves it
     * unchanged. Without a reset, new covers are placed after the old positions, and flings are
     * clamped to the old count.
     */
    private int childCount = 0;
    private int itemWidth = 0;
    /**
     * At 1 the covers are spaced one cover width apart; at 1 minScale and minAlpha leave covers
     * unscaled and unfaded.
     */
    private float distanceBetweenViews = 1f;
    private float minScale = 1f;
    private float minAlpha = 1f;
    private ScaleFlowEventListener onCoverFlowEventListener;
    private boolean isScrolling = false;
    private boolean isTouching = false;
    private boolean hasFlung = false;

    private final Runnable scrollEndedCheck = new Runnable() {
        @Override
        public void run() {
            // With a finger down the scroll is not over; the touch release posts this again.
            if (isTouching) {
                return;
            }
            isScrolling = false;
            if (onCoverFlowEventListener != null) {
                onCoverFlowEventListener.onScrollingEnded();
            }
        }
    };

    public ScaleFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new RelativeLayout(context);
        // The wrap-content width makes the container's width the covers' extent plus padding,
        // which is the scroll range getTargetViewPosition clamps to.
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        useFixedSpeedScroller();
    }

    /**
     * HorizontalScrollView keeps its scroller private, so the FixedSpeedScroller that ends flings
     * on a cover is put in by reflection.
     */
    private void useFixedSpeedScroller() {
        try {
            // The field name ties this to the platform's HorizontalScrollView. If the field is
            // missing, the default scroller stays.
            Field scroller = HorizontalScrollView.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedSpeedScroller(getContext(), new DecelerateInterpolator(), this));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w("ScaleFlow", "Could not set the FixedSpeedScroller; flings will not stop on a cover", e);
        }
    }

    public void setOnCoverFlowEventListener(ScaleFlowEventListener onCoverFlowEventListener) {
        this.onCoverFlowEventListener = onCoverFlowEventListener;
    }

    /**
     * The spacing between cover positions as a fraction of the cover width.
     */
    public void setDistanceBetweenViews(float distanceBetweenViews) {
        this.distanceBetweenViews = distanceBetweenViews;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMinAlpha(float minAlpha) {
        this.minAlpha = minAlpha;
    }

    /**
     * Adds a cover after the ones added since the last resetChildCount. The cover size comes from
     * the params, which every cover shares.
     */
    public void addCoverFlowView(View view, RelativeLayout.LayoutParams params) {
        // The width comes from the params of the latest cover, so all covers are expected to share
        // it.
        itemWidth = params.width;
        // With a width of 200 and a distance of 0.6 the spacing is 120, so the third cover gets a
        // leftMargin of 240.
        params.leftMargin = childCount * getItemSpacing();
        container.addView(view, params);
        childCount++;
        updateContainerPadding();
    }

    public void removeAllCoverFlowViews() {
        container.removeAllViews();
    }

    public void resetChildCount() {
        childCount = 0;
    }

    private int getItemSpacing() {
        return (int) (itemWidth * distanceBetweenViews);
    }

    /**
     * Half the free width on each side, so the first and last covers can scroll to the centre.
     */
    private void updateContainerPadding() {
        // Before layout getWidth is 0, which gives padding 0; onSizeChanged sets it again. With a
        // width of 1080 and covers of 400, the padding is 340.
        int sidePadding = Math.max(0, (getWidth() - itemWidth) / 2);
        container.setPadding(sidePadding, 0, sidePadding, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContainerPadding();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Scaling needs the laid-out child positions, so it runs after super.onLayout.
        scaleChildren();
    }

    public void setSelectedCoverflowItem(int index) {
        // Because of the side padding, scroll X 0 centres cover 0, so cover n is centred at n
        // times the spacing.
        scrollTo(index * getItemSpacing(), 0);
    }

    public void setSelectedCoverflowItemAnimated(int index) {
        smoothScrollTo(index * getItemSpacing(), 0);
    }

    /**
     * The cover nearest the centre, or null without covers.
     */
    public View getSelectedView() {
        if (container.getChildCount() == 0) {
            return null;
        }
        // With scroll X 250 and spacing 120 this gives 2.08, which rounds to cover 2.
        int index = Math.round(getScrollX() / (float) getItemSpacing());
        return container.getChildAt(Math.max(0, Math.min(container.getChildCount() - 1, index)));
    }

    /**
     * The scroll position of the cover a fling with this velocity should end on: at least the next
     * cover in the fling's direction, or the nearest cover without velocity.
     */
    public int getTargetViewPosition(int velocityX) {
        int spacing = getItemSpacing();
        // With scroll X 240, velocity 800 and spacing 120, the position is (240 + 200) / 120 =
        // 3.67, which rounds up to cover 4.
        float position = (getScrollX() + velocityX * FLING_PROJECTION_SECONDS) / spacing;
        int index;
        if (velocityX > 0) {
            index = (int) Math.ceil(position);
        } else if (velocityX < 0) {
            index = (int) Math.floor(position);
        } else {
            index = Math.round(position);
        }
        // The clamp uses childCount, not the number of views in the container.
        index = Math.max(0, Math.min(childCount - 1, index));
        // The last cover's position is the furthest scroll offset, which FixedSpeedScroller
        // compares against.
        return Math.max(0, Math.min(index * spacing, getChildAt(0).getMeasuredWidth() - getWidth()));
    }

    private void scaleChildren() {
        float center = getScrollX() + getWidth() / 2f;
        int spacing = getItemSpacing();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // The child's left already includes the container padding and its margin. Scaling
            // about the view's pivot leaves this centre unchanged.
            float childCenter = container.getLeft() + child.getLeft() + child.getWidth() / 2f;
            // 0 at the centre, 1 from one spacing away.
            float distance = Math.min(1f, Math.abs(childCenter - center) / spacing);
            // With minScale 0.7 and distance 0.5 the scale is 0.85.
            float scale = 1f - (1f - minScale) * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
            // Alpha is left to others (tap states, transitions) when no fading is asked for.
            if (minAlpha < 1f) {
                child.setAlpha(1f - (1f - minAlpha) * distance);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scaleChildren();
        // Started is reported once, and stays reported until scrollEndedCheck runs.
        if (!isScrolling) {
            isScrolling = true;
            if (onCoverFlowEventListener != null) {
                onCoverFlowEventListener.onScrollingStarted();
            }
        }
        // Each scroll change pushes the end back by SCROLL_END_DELAY.
        removeCallbacks(scrollEndedCheck);
        postDelayed(scrollEndedCheck, SCROLL_END_DELAY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The action is compared unmasked, so pointer events of a second finger neither set nor
        // clear isTouching.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
            // This is posted again so the end is reported after the finger lifts, even if no
            // further scroll change comes.
            if (isScrolling) {
                removeCallbacks(scrollEndedCheck);
                postDelayed(scrollEndedCheck, SCROLL_END_DELAY);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A release too slow to fling still moves on to the nearest cover.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The flag is reset before super because super may call fling while handling the
            // release.
            hasFlung = false;
        }
        boolean handled = super.onTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !hasFlung) {
            // Zero velocity aims at the nearest cover.
            smoothScrollTo(getTargetViewPosition(0), 0);
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        // onTouchEvent reads this after super returns, to skip its own snap.
        hasFlung = true;
        super.fling(velocityX);
    }
}
