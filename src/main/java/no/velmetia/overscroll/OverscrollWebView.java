/*
 * A WebView that, when a drag goes past its top or bottom edge, hands a damped offset to a
 * pluggable OverscrollTranslator to move or tilt the view, and notifies pull listeners.
 * dispatchTouchEvent records where the finger went down and keeps offsetY current; onTouchEvent
 * then decides whether the WebView scrolls itself or an overscroll mode is active, and
 * setScrollMode fires release callbacks and the snapback. When a scroll with no finger down
 * reaches an edge, onOverScrolled asks the shared Bouncer to bounce by an amount taken from the
 * scroll speed that onScrollChanged updates. The Bouncer is given the same translator and pull
 * listeners as this view.
 */
package no.velmetia.overscroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;
import no.velmetia.overscroll.overscrolltranslator.WebViewFlipXTranslator;

public class OverscrollWebView extends WebView {

    /**
     * Drag state; NO_OFFSET lets the WebView scroll normally. In onTouchEvent a pull at the bottom
     * sets TOP_OFFSET and a pull at the top sets BOTTOM_OFFSET.
     */
    enum MODE {
        TOP_OFFSET,
        NO_OFFSET,
        BOTTOM_OFFSET;
    }

    private MODE scrollMode = MODE.NO_OFFSET;

    /**
     * Finger travel in raw pixels since touchDownY; positive means the finger moved down.
     */
    private float offsetY;
    /**
     * Raw screen Y that offsetY is measured from; reset on each down event and when a drag first
     * reaches an edge.
     */
    private float touchDownY;

    public final static float RUBBERBAND_INCREASE_STRENGT_FACTOR = 1.6f;
    public final static int STANDARD_OVERSCROLL_DRAG_BOUNDS = 40;
    public final static int STANDARD_BOUNCE_BOOUNDS = 200;

    private final Bouncer bouncer = new Bouncer();
    private ValueAnimator offsetAnimator;

    private OverscrollListView.OnTopPullListener onTopPullListener;
    private OverscrollListView.OnBottomPullListener onBottomPullListener;

    private List<OnPullReleaseListener> onPullReleaseListeners = new ArrayList<OnPullReleaseListener>();
    private float speed;
    private float maxBounceBounds, maxOverscrollBounds;
    private OnScrollListener onScrollListener;
    private float nextScrollSpeed;
    private float lastScrollY = 0;
    private float screenHeight;
    private float density;
    private List<OnPullBeginListener> onPullBeginListeners = new ArrayList<OnPullBeginListener>();
    private boolean isBeeingDragged;

    public boolean isBeeingDragged() {
        return isBeeingDragged;
    }

    /**
     * Pointer count of the previous dispatched event, used to detect the second of two fingers
     * lifting.
     */
    int pointercoint = 1;
    private OverscrollTranslator overscrollTranslator;
    private View.OnTouchListener onSilenTouchListener;

    public OverscrollWebView(Context context) {
        super(context);
        init();
    }

    public OverscrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverscrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }



    public void setOnSilenTouchListener(View.OnTouchListener onTourListener){
        onSilenTouchListener = onTourListener;
    }

    public View.OnTouchListener getOnSilenTouchListener(){
        return onSilenTouchListener;
    }



    public OverscrollTranslator getOverscrollTranslator() {
        return overscrollTranslator;
    }

    public void setOverscrollTranslator(OverscrollTranslator overscrollTranslator) {
        this.overscrollTranslator = overscrollTranslator;
        // Keeps the Bouncer on the same translator, so bounces and drags transform the view the
        // same way.
        this.bouncer.setOverscrollTranslator(overscrollTranslator);
    }

    private void init(){
        initDimensions();
        // The platform edge effect is turned off because the translator draws the overscroll
        // instead.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        overscrollTranslator  = new WebViewFlipXTranslator();
        bouncer.setOverscrollTranslator(overscrollTranslator);
    }

    private void initDimensions() {
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        density = getResources().getDisplayMetrics().density;
        // Example: at density 2 the bounce limit is 400 px and the drag limit 80 px.
        maxBounceBounds = STANDARD_BOUNCE_BOOUNDS * density;
        setMaxOverscrollBounds(STANDARD_OVERSCROLL_DRAG_BOUNDS * density);
    }

    public void setMaxOverscrollBounds(float maxOverscrollBounds) {
        // The animator is never started; it only maps a play time from 0 to 10000 onto 0 to
        // maxOverscrollBounds through the decelerating curve, so a new bound needs a new animator.
        offsetAnimator = ValueAnimator.ofFloat(0, maxOverscrollBounds).setDuration(10000);
        offsetAnimator.setInterpolator(new DecelerateInterpolator(RUBBERBAND_INCREASE_STRENGT_FACTOR));
        this.maxOverscrollBounds = maxOverscrollBounds;
    }

    public void setMaxBounceBounds(float maxBounceBounds) {
        this.maxBounceBounds = maxBounceBounds;
    }

    public float getMaxOverscrollBounds() {
        return maxOverscrollBounds;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }

        super.onScrollChanged(l, t, oldl, oldt);
        calculateScrollSpeed();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Only scrolls with no finger down start a bounce, and only when none is running; true
        // marks the top edge.
        if(!isBeeingDragged && isScrolledToTop() && !bouncer.isBounceInProgess()){
            bouncer.startBouce(getFlingAmount(), this, true);
        }else if(!isBeeingDragged && isScrolledToBottom() && !bouncer.isBounceInProgess()){
            bouncer.startBouce(getFlingAmount(), this, false);
        }
    }

    private void calculateScrollSpeed() {
        // speed takes the value computed on the previous call, so getFlingAmount sees a speed one
        // update behind.
        speed = nextScrollSpeed;
        float scrollDiff = (lastScrollY - getScrollY()) / density;
        float timeSinceLastScrollUpdate = FrameRateCounter.timeStep();
        float currSpeed = Math.abs(scrollDiff / timeSinceLastScrollUpdate);
        // After a gap longer than 0.1 the raw rate is used; for closer updates that moved, the
        // rate is divided by 200; a close update with no movement keeps the old value.
        if (timeSinceLastScrollUpdate > 0.1) {
            nextScrollSpeed = currSpeed;
        } else if (lastScrollY != getScrollY()) {
            nextScrollSpeed = currSpeed;
            nextScrollSpeed = nextScrollSpeed / 200;
        }
        lastScrollY = getScrollY();
    }

    private float getFlingAmount() {
        // Speed is capped at 35 and divided by 90, so a bounce is at most about 39 percent of
        // maxBounceBounds. Example: speed 50 with bounds 400 gives 35 / 90 * 400 ≈ 156 px.
        float scrollSpeedPercentOfMAxAmount = Math.min(35, speed) / 90;
        return maxBounceBounds * scrollSpeedPercentOfMAxAmount;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When one of two fingers lifts, the event is rewritten as a down, so touchDownY moves to
        // the remaining finger and offsetY restarts at zero.
        if(pointercoint == 2 && ev.getPointerCount() == 1){
            ev.setAction(MotionEvent.ACTION_DOWN);
        }
        pointercoint = ev.getPointerCount();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isBeeingDragged = true;
            touchDownY = ev.getRawY();
            setScrollMode(MODE.NO_OFFSET);
            // A new touch stops any running bounce and resets the translator and both pull
            // listeners to zero.
            cancelOverscroll();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clearing the drag flag before the mode change lets setScrollMode fire the release if
            // onTouchEvent switches back to an offset mode for this up event.
            isBeeingDragged = false;
            setScrollMode(MODE.NO_OFFSET);
        }

        offsetY = ev.getRawY() - touchDownY;
        super.dispatchTouchEvent(ev);

        // The event is always reported as consumed, whatever the WebView returned.
        return true;
    }

    public void cancelOverscroll() {
        offsetY = 0;
        overscrollTranslator.cancel(0,this);
        cancelPull();
    }

    private void cancelPull() {
        bouncer.cancelAnim();
        if(onBottomPullListener != null){
            onBottomPullListener.onPull(0);
        }
        if(onTopPullListener != null){
            onTopPullListener.onPull(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the silent listener consumes the event, the WebView receives a cancel; setAction
        // changes the event in place, so it stays a cancel for the rest of this method.
        if(onSilenTouchListener != null){
            if(onSilenTouchListener.onTouch(this,ev)){
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(ev);
            }
        }

        // In either offset mode the WebView gets the event only through cancelScrollWhenDragging.
        if (scrollMode == MODE.NO_OFFSET) {
            super.onTouchEvent(ev);
        }
        // On the first event at an edge touchDownY moves to the finger, so the overscroll counts
        // only travel past the edge; later events in the offset mode apply the overscroll.
        if (isScrolledToBottom() && offsetY < 0) {
            //Scrolled to bottom and dragging upwards
            if (scrollMode == MODE.NO_OFFSET) {
                //reset touchdown
                touchDownY = ev.getRawY();
            } else {
                //Dragging after the webview has reached bottom
                invokeBottomOverscroll();
            }
            setScrollMode(MODE.TOP_OFFSET);
            cancelScrollWhenDragging(ev);
        } else if (isScrolledToTop() && offsetY > 0) {
            // Same as the bottom branch, but the first event at the top also notifies every
            // pull-begin listener.
            if (scrollMode == MODE.NO_OFFSET) {
                touchDownY = ev.getRawY();
                invokeOnpullBeginListener();
            } else {
                invokeTopOverscroll();
            }
            setScrollMode(MODE.BOTTOM_OFFSET);
            cancelScrollWhenDragging(ev);
        } else {
            // When the drag leaves the edge during an offset mode, the overscroll is cleared and
            // the mode returns to NO_OFFSET so the WebView scrolls again.
            if (scrollMode != MODE.NO_OFFSET) {
                ev.setAction(MotionEvent.ACTION_DOWN);
                cancelOverscroll();
            }
            setScrollMode(MODE.NO_OFFSET);
        }
        return true;
    }

    private void invokeOnpullBeginListener() {
        for (OnPullBeginListener onPullBeginListener : onPullBeginListeners) {
            onPullBeginListener.onPullBegin(this);
        }
    }

    private void cancelScrollWhenDragging(MotionEvent ev) {
        // Past 4 dp of finger travel (8 px at density 2) the WebView receives a cancel, so it
        // stops its own scrolling while the overscroll shows.
        if (Math.abs(offsetY) > 4 * density) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        super.onTouchEvent(ev);
    }

    private void invokeBottomOverscroll() {
        float overscrollAmount = getOverscrollAmount();
        overscrollTranslator.translatBottom(overscrollAmount, this);
        if(onBottomPullListener!= null){
            // The bottom listener gets the raw finger offset, while the top listener gets the
            // damped amount.
            onBottomPullListener.onPull(offsetY);
        }
    }

    private void invokeTopOverscroll() {
        float overscrollAmount = getOverscrollAmount();
        overscrollTranslator.translatTop(overscrollAmount, this);
        if(onTopPullListener != null){
            onTopPullListener.onPull(overscrollAmount);
        }
    }

    private float getOverscrollAmount() {
        // Finger travel as a fraction of screen height picks a point on the animator's curve.
        // Example: offsetY 500 on a 2000 px screen is 0.25, play time 2500; factor 1.6 gives 1 −
        // 0.75^3.2 ≈ 0.60, so 80 px bounds yield about 48 px.
        float offsetInPercentOfMaxPossible = Math.abs(offsetY / screenHeight);
        offsetAnimator.setCurrentPlayTime((long) (10000 * (offsetInPercentOfMaxPossible)));
        float overscrollAmount = (float) offsetAnimator.getAnimatedValue();
        if(offsetY < 0){
            overscrollAmount = -overscrollAmount;
        }
        return overscrollAmount;
    }

    private void setScrollMode(MODE newScrollMode) {
        if (newScrollMode != scrollMode) {
            // A release fires only when the mode leaves NO_OFFSET with no drag in progress: on an
            // up event dispatchTouchEvent first resets the mode, then onTouchEvent switches back
            // to an offset mode if the view is still pulled, and that switch triggers it.
            if (scrollMode == MODE.NO_OFFSET && !isBeeingDragged) {
                invokePullRelease();
            }
            scrollMode = newScrollMode;
        }
    }

    private void invokePullRelease() {
        float overscrollAmount = getOverscrollAmount();
        for (OnPullReleaseListener onPullReleaseListener : onPullReleaseListeners) {
            onPullReleaseListener.onPullRelease(overscrollAmount, this);
        }
        // The top snaps back with the amount as computed; the bottom gets it negated, so an upward
        // pull arrives positive.
        if(isScrolledToTop()){
            bouncer.pullReleaseSnapback(overscrollAmount,this, true);
        }else{
            bouncer.pullReleaseSnapback(-overscrollAmount,this, false);
        }
    }

    public boolean isScrolledToTop(){
        return getScrollY() == 0;
    }

    public boolean isScrolledToBottom(){
        // Also true when the content is shorter than the view, since the maximum scroll is then
        // negative.
        return getWebViewMaxScrollY() <= Math.abs(getScrollY());
    }

    public float getWebViewMaxScrollY(){
        // Content height is in CSS pixels, so it is scaled to screen pixels before the view height
        // is subtracted.
        return (getContentHeight() * getScale() - getHeight());
    }

    public void setOnBottomPullListener(OverscrollListView.OnBottomPullListener onBottomPullListen) {
        onBottomPullListener = onBottomPullListen;
        bouncer.setOnBottomPullListener(onBottomPullListen);
    }

    public void setOnTopPullListener(OverscrollListView.OnTopPullListener onTopPullListener) {
        this.onTopPullListener = onTopPullListener;
        bouncer.setOnTopPullListener(onTopPullListener);
    }

    public void addOnPullReleaseListener(OnPullReleaseListener onPullReleaseListener){
        this.onPullReleaseListeners.add(onPullReleaseListener);
    }

    public interface OnPullReleaseListener{
        void onPullRelease(float pullAmount, View view);
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnPullBeginListener {
        public void onPullBegin(View view);
    }

    public void addOnPullBeginListener(OnPullBeginListener onPullBeginListener) {
        this.onPullBeginListeners.add(onPullBeginListener);
    }

    public void setOnSnapBackFinishedListener(Bouncer.OnSnapBackFinishedListener onSnapBackFinishedListener){
        bouncer.setOnSnapBackFinishedListener(onSnapBackFinishedListener);
    }

}
