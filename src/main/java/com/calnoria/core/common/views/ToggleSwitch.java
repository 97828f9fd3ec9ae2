/*
 * Draws an on/off switch as a slanted mesh filled with two flat colors, and moves the mesh between
 * a left resting position (on) and a right one (off) with one animator per vertex. onSizeChanged
 * builds both resting vertex sets and indicator rectangles. onDraw then paints both bitmaps
 * through the shared drawingVerts array, with the on color faded in by onPaint's alpha, and adds
 * an outlined indicator. Touches pass through DragHelper: a tap runs timed animations, a sideways
 * drag seeks unstarted animators by the drag fraction, and snapBack settles the state on release.
 * Each animator is kept in runningAnims, and cancelAnims runs before a new set is built.
 */
package com.calnoria.core.common.views;

import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Checkable;

import com.calnoria.core.R;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.CustomAccelerateDecelereateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Toggle switch that animates between its on and off states.
 */
public class ToggleSwitch extends View implements Checkable {

    /**
     * Vertical slices to split the offScreenBmp into.
     */
    private static final int HORIZONTAL_SLICES = 2;

    /**
     * Horizontal slices to split the offScreenBmp into.
     */
    private static final int VERTICAL_SLICES = 10;

    /**
     * The total number of mesh vertices the bitmap is split into.
     */
    private static final int TOTAL_SLICES_COUNT = 33;

    /**
     * Duration of the animation. The forward or backward animations will end up taking this much.
     */
    private static final int ANIM_DURATION = 350;

    /**
     * Start delay multiplier for each vertex, applied to the vertex's y position in dp.
     */
    private static final float SNAKE_SPEED = 3;

    /**
     * Indicator round corner value.
     */
    private float onOffRoundNess;

    /**
     * The is the maximum oblique value. This value in terms of pixels.
     */
    private float maxObliqueValue;

    /**
     * Helps us detect if the user wants to scroll or activate this control. Scrolling a parent view should not activate this control.
     */
    private DragHelper dragHelper = new DragHelper();

    /**
     * Mesh vertices for the on state. Each vertex of the mesh takes an x and a y value.
     */
    private final float[] onVerts = new float[(VERTICAL_SLICES + 1) * (HORIZONTAL_SLICES + 1) * 2];

    /**
     * Mesh vertices for the off state.
     */
    private final float[] offVerts = new float[(VERTICAL_SLICES + 1) * (HORIZONTAL_SLICES + 1) * 2];

    /**
     * The vert slices that we will be changing during the drawing phase.
     */
    private final float[] drawingVerts = new float[(VERTICAL_SLICES + 1) * (HORIZONTAL_SLICES + 1) * 2];


    /**
     * To register for callbacks of on checked changes.
     */
    private OnCheckedChangedListener checkedChangedListener;

    /**
     * The checked state of this toggle.
     */
    private boolean isChecked = false;

    /**
     * Paint to use when drawing the onBitmap.
     */
    private Paint onPaint = new Paint(0);

    /**
     * Paint to use when drawing the on off indicator.
     */
    private Paint onOffIndicatorPaint = new Paint(0xffffffff);

    /**
     * Indicator that indicates off.
     */
    private RectF offIndicatorRect = new RectF();

    /**
     * Indicator that indicates on.
     */
    private RectF onIndicatorRect = new RectF();

    /**
     * The indicator rect to use for drawing.
     */
    private RectF drawingIndicatorRect = new RectF();

    /**
     * Bitmap to be used as off
     */
    private Bitmap offBitmap;

    /**
     * On bitmap
     */
    private Bitmap onBitmap;

    /**
     * Whether the switch was checked when the swipe started.
     */
    boolean startedSwipeOn;

    /**
     * The initial touch on the x axis
     */
    float touchDownX;

    /**
     * The last touch position on the x axis.
     */
    float lastTouchX;

    /**
     * Simple constructor to use when creating a view from code.
     */
    public ToggleSwitch(Context context) {
        super(context);
        // Every constructor ends in init, so the density-based sizes and the color bitmaps exist
        // before the first layout or draw.
        init();
    }

    /**
     * The attrs passed in here and deffStyle can be used to apply stylings.
     */
    public ToggleSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The attrs passed in here can be used to apply stylings.
     */
    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        onOffIndicatorPaint.setColor(0xffffffff);
        onOffIndicatorPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 1dp, converted to pixels with the display density, so the indicator
        // outline stays the same visual thickness on any screen.
        onOffIndicatorPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        // Bottom-row slant in pixels; at density 2 this is 40 px, and createOnVerts and
        // createOffVerts shift each row left by a share of it.
        maxObliqueValue = 20 * getResources().getDisplayMetrics().density;

        onOffRoundNess = 6 * getResources().getDisplayMetrics().density;
        // Bitmaps must exist before onDraw, which passes them straight to drawBitmapMesh.
        initDrawingBitmaps();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both meshes use the same drawingVerts, so they always cover the same shape; the mesh is
        // 2 columns by 10 rows, which needs (2+1)*(10+1)*2 = 66 floats, the length of
        // drawingVerts.
        canvas.drawBitmapMesh(offBitmap, HORIZONTAL_SLICES, VERTICAL_SLICES, drawingVerts, 0, null, 0, null);
        // Drawn over the off mesh with onPaint, whose alpha (0 to 255) decides how much of the on
        // color shows, so the color fades rather than switches.
        canvas.drawBitmapMesh(onBitmap, HORIZONTAL_SLICES, VERTICAL_SLICES, drawingVerts, 0, null, 0, onPaint);
        canvas.drawRoundRect(drawingIndicatorRect, onOffRoundNess, onOffRoundNess, onOffIndicatorPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Vertices depend on the new width and height, so they are rebuilt here; setCheckedState
        // must follow so drawingVerts and the indicator match the rebuilt resting positions.
        createVerts(w, h);
        initRects(w, h);
        setCheckedState();
    }

    private void initRects(int w, int h) {
        // Indicator size comes only from the height, for example h = 90 gives height 25.7 and
        // width 20.
        float height = h / 3.5f;
        float width = h / 4.5f;

        // Off indicator sits two indicator widths from the right edge; with w = 200 and width 20,
        // left is 160 (the 0 * width term adds nothing).
        float offLeft = (w - (width * 2)) - (0 * width);
        // h / 2 is integer division, so for h = 91 the centre used is 45, not 45.5; with h = 90
        // the top is 45 - 12.86 = 32.14.
        float offTop = (h / 2) - (height / 2);
        offIndicatorRect = new RectF(offLeft, offTop, offLeft + width, offTop + height);

        float onLeft = width * 1.6f;
        // The on rectangle starts at 1.6 indicator widths from the left, has the same top and
        // height as the off one, and is 1 px wide.
        onIndicatorRect = new RectF(onLeft, offTop, onLeft + 1, offTop + height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN resets the distances and the scroll lock; every event then adds to the
        // accumulated path length.
        dragHelper.resetDistanceOnTouchDown(ev);
        dragHelper.calcDragDistance(ev);
        // Direction is decided once per gesture, after more than 26 px of travel, and never while
        // the last tracked animator is still running.
        if (dragHelper.isDraggedEnoughToDetermineDirection() && !isRunningAnimations()) {
            dragHelper.setScrollLocked(true);

            // If its not a vertical swipe, we execute the touch functions;
            if (dragHelper.isverticalSwipe(ev)) {
                dragHelper.setVerticalLocked(true);
            }
            else {
                // A horizontal decision turns this event into a drag start, so touchDownX and
                // startedSwipeOn are taken from the point where the direction was decided, not the
                // first touch.
                startSidewaysSwipe(ev);
            }
        }

        // Because startSidewaysSwipe rewrote the action to ACTION_DOWN, this same event reaches
        // internalTouch again as a down. Later moves and the release go to internalTouch until the
        // next touch down.
        if (dragHelper.isScrollLocked() && !dragHelper.isVerticalLocked()) {
            internalTouch(ev);
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP && !isRunningAnimations()) {
            onclick();
        }
        // Returning true claims the whole gesture, so the view keeps receiving move and up events
        // after the down.
        return true;
    }
    /**
     * Direction of the most recent x change in internalTouch; snapBack reads it on release, so
     * only the final movement direction decides the resulting state.
     */
    boolean isLeftSwipe = false;
    void startSidewaysSwipe(MotionEvent ev) {
        // isVerticalLocked is not cleared on touch down, only here, so a value left from an
        // earlier vertical drag stays until a sideways drag starts.
        dragHelper.setVerticalLocked(false);
        // setAction changes the passed event itself, which is how the same event later matches
        // ACTION_DOWN in internalTouch.
        ev.setAction(MotionEvent.ACTION_DOWN);
        internalTouch(ev);
    }

    public boolean internalTouch(MotionEvent event) {
        float currentTouchX = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            // The starting state picks which seek method runs for the rest of the drag.
            startedSwipeOn = isChecked();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {

            // On release the partial seek is replaced by full animations toward whichever side the
            // last movement pointed.
            snapBack();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (startedSwipeOn) {
                seekWhenStartedOn(event);
            }
            else {
                seekWhenStartedOff(event);
            }
        }

        // lastTouchX is not reset on touch down, so the first comparison of a gesture is made
        // against the last x of the previous one.
        if (lastTouchX != currentTouchX) {
            if (lastTouchX > currentTouchX) {
                isLeftSwipe = true;
            }
            else {
                isLeftSwipe = false;
            }
            lastTouchX = currentTouchX;
        }
        return true;
    }

    private void snapBack() {
        cancelAnims();
        // Moving left means on, because the on vertices are the left-hand resting position.
        if (isLeftSwipe) {
            // The state and listener are updated before the animations start, so listeners see the
            // final value at once.
            setCheckedAnimated(true);
            snapToLeft();
        }
        else {
            setCheckedAnimated(false);
            snapToRight();
        }
    }

    private void snapToLeft() {
        snapToRect(onVerts);
        animatedIndicator(drawingIndicatorRect, onIndicatorRect, -1f);
        // Starts from the current alpha rather than 0, so a fade left partway through by the drag
        // continues from where it is.
        animatePaint(onPaint.getAlpha(), 255, -1);
    }

    private void snapToRight() {
        snapToRect(offVerts);
        animatedIndicator(drawingIndicatorRect, offIndicatorRect, -1f);
        animatePaint(onPaint.getAlpha(), 0, -1);
    }

    /**
     * Unlike animateChecked and animateUnChecked, each vertex starts from its current drawn
     * position, so the mesh settles from wherever the drag left it.
     */
    private void snapToRect(float[] targetVerts) {
        // Must run before the vertex animators are added; snapToLeft and snapToRect add the
        // indicator and paint animators afterwards, so those are not cancelled.
        cancelAnims();
        for (int i = 0; i < (drawingVerts.length / 2); i++) {
            final float yIndexValue = drawingVerts[i * 2 + 1];
            final float xIndexValue = drawingVerts[i * 2 + 0];

            final float yTargetValue = targetVerts[i * 2 + 1];
            final float xTargetValue = targetVerts[i * 2 + 0];

            // Delay grows with the target y in dp, so rows lower down start later; at density 2 a
            // vertex at y = 90 px waits 45 * 3 = 135 ms.
            long startDelay = (long) ((yTargetValue) / getResources().getDisplayMetrics().density * SNAKE_SPEED);

            ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(i, drawingVerts),
                    new PointF(xIndexValue, yIndexValue), new PointF(xTargetValue, yTargetValue)).setDuration(ANIM_DURATION);

            anim.setInterpolator(getSnakeInterpolator());
            anim.setStartDelay(startDelay);

            anim.start();
            runningAnims.add(anim);
        }
    }

    private void cancelAnims() {
        // Cancelling before the list is cleared stops old animators from writing into drawingVerts
        // after new ones take over.
        for (ValueAnimator anim : runningAnims) {
            anim.cancel();
        }
        runningAnims.clear();
    }

    private void seekWhenStartedOff(MotionEvent event) {
        // Dragging left from the touch-down point gives a positive distance, which moves toward
        // on.
        float pullDistance = touchDownX - event.getX();
        float percentOfWidth = pullDistance / getWidth();
        // The fraction is clamped to 0.01 to 0.99; with width 200 a 50 px pull gives 0.25, which
        // is seeked to 87 ms of the 350 ms animation.
        percentOfWidth = Math.min(0.99f, Math.max(.01f, percentOfWidth));
        animateChecked(percentOfWidth);
    }

    private void seekWhenStartedOn(MotionEvent event) {
        // Dragging right gives a positive distance, which moves toward off.
        float pullDistance = event.getX() - touchDownX;
        float percentOfWidth = pullDistance / getWidth();
        percentOfWidth = Math.min(0.99f, Math.max(.01f, percentOfWidth));
        animateUnChecked(percentOfWidth);
    }

    private void onclick() {
        // The mesh, indicator and alpha snap to the current state first, so the tap animation
        // always runs a full path from one resting position.
        setCheckedState();
        if (!isChecked) {
            animateChecked(-1f);
        }
        else {
            animateUnChecked(-1f);
        }

        playSoundEffect(SoundEffectConstants.CLICK);
    }

    /**
     * Holds the animators of the current transition; isRunningAnimations checks only the last one
     * added, and cancelAnims empties it.
     */
    private List<ValueAnimator> runningAnims = new ArrayList<ValueAnimator>();

    /**
     * Animates from On to Off
     */
    private void animateUnChecked(float seek) {

        // Rebuilt on every call, including every drag move, so the list only ever holds the latest
        // set of animators.
        cancelAnims();
        for (int i = 0; i < (drawingVerts.length / 2); i++) {
            // Starts from the on resting vertices, not the drawn ones, so any seek fraction maps
            // to the same point on the full on-to-off path.
            final float yIndexValue = onVerts[i * 2 + 1];
            final float xIndexValue = onVerts[i * 2 + 0];

            final float yTargetValue = offVerts[i * 2 + 1];
            final float xTargetValue = offVerts[i * 2 + 0];

            // Delay follows the target y, so the top row moves first and the bottom row last, at 3
            // ms per dp.
            long startDelay = (long) ((yTargetValue) / getResources().getDisplayMetrics().density * SNAKE_SPEED);

            ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(i, drawingVerts),
                    new PointF(xIndexValue, yIndexValue), new PointF(xTargetValue, yTargetValue)).setDuration(ANIM_DURATION);

            anim.setInterpolator(getSnakeInterpolator());

            // While seeking (seek of 0 or more) no delay is set and the animator is not started:
            // setCurrentPlayTime evaluates the position at seek * 350 ms, and PointEvaluator
            // writes it straight into drawingVerts.
            if (seek < 0) {
                anim.setStartDelay(startDelay);
            }

            if (seek < 0) {
                anim.start();
            }
            else {
                anim.setCurrentPlayTime((long) (ANIM_DURATION * seek));
            }
            runningAnims.add(anim);
        }
        animatePaint(255, 0, seek);
        // A drag only seeks and leaves the checked state alone; snapBack sets the final state on
        // release.
        if (seek < 0) {
            setCheckedAnimated(false);
        }
        animatedIndicator(onIndicatorRect, offIndicatorRect, seek);
    }

    /**
     * Linear is chosen only while the drag is past the 26 px threshold but not yet scroll locked,
     * because isDraggedEnoughToDetermineDirection returns false once the lock is set; otherwise
     * the accelerate-decelerate curve is used.
     */
    private TimeInterpolator getSnakeInterpolator() {
        TimeInterpolator result = new CustomAccelerateDecelereateInterpolator();
        if (dragHelper.isDraggedEnoughToDetermineDirection() && !dragHelper.isVerticalLocked()) {
            result = new LinearInterpolator();
        }
        return result;
    }

    /**
     * Animates from off to on
     */
    private void animateChecked(float seek) {
        cancelAnims();
        for (int i = 0; i < (drawingVerts.length / 2); i++) {
            final float yIndexValue = offVerts[i * 2 + 1];
            final float xIndexValue = offVerts[i * 2 + 0];

            final float yTargetValue = onVerts[i * 2 + 1];
            final float xTargetValue = onVerts[i * 2 + 0];

            // Measured from the bottom, so here the bottom row moves first; with h = 90 px at
            // density 2 the top row waits 135 ms.
            long startDelay = (long) ((getHeight() - yTargetValue) / getResources().getDisplayMetrics().density * SNAKE_SPEED);

            ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(i, drawingVerts),
                    new PointF(xIndexValue, yIndexValue), new PointF(xTargetValue, yTargetValue)).setDuration(ANIM_DURATION);
            anim.setInterpolator(getSnakeInterpolator());
            if (seek < 0) {
                anim.setStartDelay(startDelay);
            }

            if (seek < 0) {
                anim.start();
            }
            else {
                anim.setCurrentPlayTime((long) (ANIM_DURATION * seek));
            }
            runningAnims.add(anim);
        }

        // The on color fades in over the same 350 ms, seeked to the same fraction as the mesh when
        // dragging.
        animatePaint(0, 255, seek);

        if (seek < 0) {
            setCheckedAnimated(true);
        }
        animatedIndicator(offIndicatorRect, onIndicatorRect, seek);

    }

    private void animatedIndicator(RectF current, RectF target, float seek) {
        // The evaluator replaces drawingIndicatorRect on each update, while the animator keeps the
        // start and end rectangles passed here as its endpoints.
        ValueAnimator anim = ValueAnimator.ofObject(new DrawingRectEvaluator(), current, target).setDuration(ANIM_DURATION);
        anim.setInterpolator(getIndicatorInterpolator());
        if (seek < 0) {
            anim.start();
        }
        else {
            anim.setCurrentPlayTime((long) (ANIM_DURATION * seek));
        }
        runningAnims.add(anim);
    }

    private TimeInterpolator getIndicatorInterpolator() {
        // With the default curve the indicator starts slowly and speeds up, with an acceleration
        // factor of 0.8.
        TimeInterpolator result = new AccelerateInterpolator(.8f);
        if (dragHelper.isDraggedEnoughToDetermineDirection() && !dragHelper.isVerticalLocked()) {
            result = new LinearInterpolator();
        }
        return result;
    }

    /**
     * Sets the checked state immediately, without animation.
     * 
     * {@inheritDoc}
     */
    @Override
    public void setChecked(boolean checked) {
        // Notifies the listener even when the value did not change.
        isChecked = checked;
        setCheckedState();
        callbacktoCheckedChangedListener();
    }

    private void callbacktoCheckedChangedListener() {
        if (checkedChangedListener != null) {
            checkedChangedListener.onCheckedChanged(isChecked);
        }
    }

    public void setCheckedAnimated(boolean checked) {
        // Only the flag and the listener are updated; the caller runs the animations that move the
        // mesh to match.
        isChecked = checked;
        callbacktoCheckedChangedListener();
    }

    public OnCheckedChangedListener getCheckedChangedListener() {
        return checkedChangedListener;
    }

    public void setCheckedChangedListener(OnCheckedChangedListener checkedChangedListener) {
        this.checkedChangedListener = checkedChangedListener;
    }

    public boolean isRunningAnimations() {
        // An empty list counts as idle. Seeked animators are never started, so during a drag this
        // stays false. After a tap it follows the indicator or paint animator added last, which
        // have no start delay, even while delayed vertex animators are still moving.
        return runningAnims.size() == 0 ? false : runningAnims.get(runningAnims.size() - 1).isRunning();
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        // Flips without animation, the same as setChecked with the opposite value.
        isChecked = !isChecked;
        setCheckedState();
        callbacktoCheckedChangedListener();
    }

    void animatePaint(int fromValue, int toValue, float seek) {
        ValueAnimator anim = ValueAnimator.ofInt(fromValue, toValue).setDuration(ANIM_DURATION);

        // Alpha changes only the paint; no invalidate here, so redraws come from the vertex
        // evaluators that run in the same frames.
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ValueAnimator.ofInt yields Integer values, so the cast holds.
                onPaint.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        anim.setInterpolator(getSnakeInterpolator());
        if (seek < 0) {
            anim.start();
        }
        else {
            anim.setCurrentPlayTime((long) (ANIM_DURATION * seek));
        }
        runningAnims.add(anim);
    }

    private void setCheckedState() {
        if (isChecked) {
            // drawingVerts is overwritten in place, because the PointEvaluator instances and
            // onDraw all use that same array.
            replicateVerts(onVerts, drawingVerts);
            setDrawingRect(onIndicatorRect);
            onPaint.setAlpha(255);
        }
        else {
            replicateVerts(offVerts, drawingVerts);
            setDrawingRect(offIndicatorRect);
            onPaint.setAlpha(0);
        }
        // Needed because these changes happen outside any animator, and nothing else would
        // schedule a redraw.
        invalidate();
    }

    private void setDrawingRect(RectF targetRect) {
        // Copies the values rather than the reference, so later edits to drawingIndicatorRect
        // cannot change the resting on or off rectangles.
        drawingIndicatorRect.left = targetRect.left;
        drawingIndicatorRect.right = targetRect.right;
        drawingIndicatorRect.bottom = targetRect.bottom;
        drawingIndicatorRect.top = targetRect.top;
    }

    /**
     * Replicates one verts array on to another
     */
    void replicateVerts(float[] targetVerts, float[] changeVerts) {
        // Copies as many pairs as the first array holds, so the second array must be at least as
        // long; all three vertex arrays here have 66 floats.
        for (int i = 0; i < (targetVerts.length / 2); i++) {
            final float yIndexValue = targetVerts[i * 2 + 1];
            final float xIndexValue = targetVerts[i * 2 + 0];

            changeVerts[i * 2 + 1] = yIndexValue;
            changeVerts[i * 2 + 0] = xIndexValue;
        }
    }

    private void initDrawingBitmaps() {

        // Created only once; each is a single pixel filled with one color, and drawBitmapMesh
        // stretches that pixel over the whole mesh so it reads as a flat fill.
        if (onBitmap == null) {
            onBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            offBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas onC = new Canvas(onBitmap);
            Canvas offC = new Canvas(offBitmap);
            onC.drawColor(getResources().getColor(R.color.default_primary_color));
            offC.drawColor(getResources().getColor(R.color.light_grey));
        }

    }

    /**
     * Creates the on and off verts for this toggle button
     */
    private void createVerts(float width, float height) {
        // The mesh covers 70 percent of the width and the full height; with w = 200 the mesh is
        // 140 px wide.
        float xDimesion = width * 0.70f;
        final float yDimesion = height;
        int index = 0;

        // index is an int passed by value, so both methods start writing at vertex 0.
        createOnVerts(xDimesion, yDimesion, index);
        createOffVerts(xDimesion, yDimesion, index);
    }

    private void createOnVerts(float xDimesion, final float yDimesion, int index) {
        for (int y = 0; y <= VERTICAL_SLICES; y++) {
            final float fy = yDimesion * y / VERTICAL_SLICES;
            // Each row moves further left as y grows, which slants the mesh. Row 0 uses 0.0001 in
            // place of 0, giving an almost zero shift, and row 10 gets the full maxObliqueValue.
            float obliqueOffset = maxObliqueValue * (Math.max(.0001f, y)) / (VERTICAL_SLICES);
            for (int x = 0; x <= (HORIZONTAL_SLICES); x++) {
                final float fx = xDimesion * x / (HORIZONTAL_SLICES);

                // Vertices are written row by row, three per row; at 40 px slant and w = 200, row
                // 10 sits at x = -40, 30 and 100.
                setXY(onVerts, index, fx - obliqueOffset, fy);
                index += 1;
            }
        }
    }

    private void createOffVerts(float xDimesion, final float yDimesion, int index) {
        // Shifts the same slanted shape right by width - 0.7 * width + slant; with w = 200 and
        // slant 40 this is 100, so row 0 sits at 100, 170 and 240, partly beyond the right edge.
        final float xOffset = this.getWidth() - xDimesion + maxObliqueValue;
        for (int y = 0; y <= VERTICAL_SLICES; y++) {
            final float fy = yDimesion * y / VERTICAL_SLICES;
            float obliqueOffset = maxObliqueValue * (Math.max(.0001f, y)) / (VERTICAL_SLICES);
            for (int x = 0; x <= (HORIZONTAL_SLICES); x++) {
                final float fx = xDimesion * x / (HORIZONTAL_SLICES);

                setXY(offVerts, index, fx - obliqueOffset + xOffset, fy);
                index += 1;
            }
        }
    }

    public void setXY(float[] array, int index, float x, float y) {
        // Vertex n takes array slots 2n (x) and 2n + 1 (y), the interleaved layout drawBitmapMesh
        // reads.
        array[index * 2 + 0] = x;
        array[index * 2 + 1] = y;
    }

    /**
     * Each instance owns one vertex slot of the shared array, so a set of these animators together
     * moves the whole mesh.
     */
    public class PointEvaluator implements TypeEvaluator {
        private int arrayIndex;
        private float[] array;

        public PointEvaluator(int arrayIndex, float[] array) {
            this.arrayIndex = arrayIndex;
            this.array = array;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            PointF startPoint = (PointF) startValue;
            PointF endPoint = (PointF) endValue;
            // The fraction has already passed through the animator's interpolator, so this
            // straight-line blend follows its easing curve.
            PointF current = new PointF(startPoint.x + (fraction * (endPoint.x - startPoint.x)), startPoint.y
                    + (fraction * (endPoint.y - startPoint.y)));
            // Writes the position straight into the shared vertex array rather than relying on the
            // returned value, then asks for a redraw.
            setXY(array, arrayIndex, current.x, current.y);
            invalidate();
            return current;
        }
    }

    class DrawingRectEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            RectF startPoint = (RectF) startValue;
            RectF endPoint = (RectF) endValue;
            // Each edge is blended on its own, so the indicator can change width as well as
            // position.
            RectF current = new RectF(startPoint.left + (fraction * (endPoint.left - startPoint.left)),
                    startPoint.top + (fraction * (endPoint.top - startPoint.top)),
                    startPoint.right + (fraction * (endPoint.right - startPoint.right)),
                    startPoint.bottom + (fraction * (endPoint.bottom - startPoint.bottom)));
            // Replaces the field with a new object on every frame; setDrawingRect later copies
            // values into whichever object is current.
            drawingIndicatorRect = current;
            return current;
        }

    }

    public class DragHelper {
        /** Minimum distance dragged before we lock direction. */
        private static final int MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK = 26;

        /** The initial touch on the x axis */
        private float xTouchDown;

        /** Accumulative distance dragged in the x direction */
        private float xDistance;

        /** Accumulative distance dragged in the y direction */
        private float yDistance;

        /** Keeps track of the touchX last time we processed a direction determination */
        private float lastX;

        /** Keeps track of the touchY last time we processed a direction determination */
        private float lastY;

        /** indicates the drag direction has been determined */
        private boolean isScrollLocked = false;

        /** indicates a vertical scroll is in progress */
        private boolean isVerticalLocked = false;

        public DragHelper() {
        }

        /**
         * Needs to be called on touch down to reset the helpers distances in the drags
         */
        public void resetDistanceOnTouchDown(MotionEvent ev) {
            // Only a down resets, so distances build up across the whole gesture.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                yDistance = 0;
                xDistance = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                // The vertical lock is left as it is here.
                setScrollLocked(false);
                xTouchDown = ev.getX();
            }
        }

        public void calcDragDistance(MotionEvent ev) {
            final float curX = ev.getX();
            final float curY = ev.getY();
            // Absolute steps are added up, so this is path length, not net travel: 15 px right
            // then 15 px left gives 30 and passes the 26 px threshold.
            xDistance += Math.abs(curX - lastX);
            yDistance += Math.abs(curY - lastY);
            lastX = curX;
            lastY = curY;

        }

        public boolean isScrollLocked() {
            return isScrollLocked;
        }

        public void setScrollLocked(boolean isScrollLocked) {
            this.isScrollLocked = isScrollLocked;
        }

        public boolean isDraggedEnoughToDetermineDirection() {
            // The threshold is in raw pixels and applies to either axis. It returns false once the
            // scroll lock is set, so a direction is decided at most once per gesture.
            return (xDistance > MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK || yDistance > MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK)
                    && !(isScrollLocked);
        }

        public boolean isverticalSwipe(MotionEvent event) {
            // A tie counts as horizontal, because only a strictly larger y distance means
            // vertical.
            return xDistance < yDistance;
        }

        public boolean isVerticalLocked() {
            return isVerticalLocked;
        }

        public void setVerticalLocked(boolean isVerticalLocked) {
            this.isVerticalLocked = isVerticalLocked;
        }
    }

    /**
     * In order to have a callback when the state of the toggle button changes.
     */
    public interface OnCheckedChangedListener {

        /**
         * Called when the checked state of the toggle button has changed.
         */
        public void onCheckedChanged(boolean isChecked);
    }
}
