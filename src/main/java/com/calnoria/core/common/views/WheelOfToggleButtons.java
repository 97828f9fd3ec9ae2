/*
 * Shows the ToggleButton children of this ViewGroup as a popup wheel around a touch point and
 * reports which one the finger was released on. initiatePopupWheel waits for the next layout, then
 * picks a start angle that keeps the children on screen. It places each visible child on a circle,
 * storing that spot in the child's tag, and animates the children out from the centre over a
 * darkening background. onTouchEvent then selects the visible child nearest the finger. On release
 * it animates every child back to the centre, tells the WheelListener and hides the view. Three
 * flags control drawing and selection across these stages: wheelHasBeenInitated, animateAppearDone
 * and waitingForAnimateDisappear.
 */
package com.calnoria.core.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ToggleButton;

import com.calnoria.core.R;

/**
 * Every child is cast to ToggleButton in layout, positioning and selection code, so any other
 * child type throws. Each child's tag is overwritten with a PointF holding its wheel position.
 */
public class WheelOfToggleButtons extends ViewGroup {

    /**
     * Called once per release, only after the disappear animation has finished: with the checked
     * child, or with nothing if no child was selected.
     */
    public interface WheelListener {

        void onWheelSelected(ToggleButton selectedChild);

        void onNothingSelected();
    }

    /**
     * True from the layout pass started by initiatePopupWheel until the disappear animation
     * completes.
     */
    public boolean isWheelActive() {
        return wheelHasBeenInitated;
    }

    /**
     * Lets a caller chain work onto the end of an AnimatorSet built in this class.
     */
    private interface ChildrenAnimationDoneListener {

        void onAllChildrenAnimatedDone();
    }

    /**
     * Subtracted from the selected child's distance in getClosestChild. A neighbour must be more
     * than 70 px nearer to take over, and the selected child stays in range up to 190 px. Example:
     * selected child at 90 px, neighbour at 30 px: 90 - 70 = 20 < 30, so the selection stays.
     */
    private float selectedChildClosenessBonus = 70f;
    /**
     * Shared with getRect, so after onLayout it holds the last child's bounds. Both start-angle
     * adjustments use its width as the size of every child.
     */
    private Rect childRect = new Rect();
    private Rect parentRect = new Rect();
    /**
     * Set when the wheel has been laid out and shown; cleared when the disappear animation ends.
     * While false, touches go to the superclass and nothing is drawn.
     */
    private boolean wheelHasBeenInitated = false;
    /**
     * Selection is blocked until the appear animation ends, so children are not picked while they
     * are still moving out.
     */
    private boolean animateAppearDone = false;
    /**
     * True while the disappear animation runs: children are still drawn, but the touch indicator
     * and selection are off.
     */
    private boolean waitingForAnimateDisappear = false;
    /**
     * These defaults remain only for the one-argument constructor. The attribute constructors
     * replace them, with 40 as the fallback indicator radius instead of 100.
     */
    private float radius = 200;
    /**
     * Negative, so the recorded pointer y and thus the wheel centre sit 100 px above the finger.
     */
    private float yOffset = -100;
    private float touchIndicatorRadius = 100;
    /**
     * Wheel centre in raw screen coordinates, with the y offset applied. Because children are laid
     * out centred on this view's origin, these values are used directly as translations.
     */
    private PointF startCenter = new PointF(0, 0);
    private PointF currentMouseP = new PointF(0, 0);
    private Paint touchIndicator;
    private ToggleButton selectedChild = null;
    /**
     * The overlay animates between fully transparent black and black at alpha 130.
     */
    private Integer darkenOverlayNotVisibleColor = Color.argb(0, 0, 0, 0);
    private Integer darkenOverlayVisibleColor = Color.argb(130, 0, 0, 0);
    private long animateDissaperDurationMs = 300;
    private long animateSelectingDurationMs = 200;
    private long animateAppearDurationMs = 200;
    /**
     * Only the checked child waits this long before disappearing, so it stays on screen after the
     * others start leaving.
     */
    private long selectedChildAnimateDisappearDelay = 200;
    /**
     * No-op default so notifications work before setWheelListener is called.
     */
    private WheelListener wheelListener = new WheelListener() {
        @Override
        public void onWheelSelected(ToggleButton selectedChild) {

        }

        @Override
        public void onNothingSelected() {

        }
    };

    public WheelOfToggleButtons(Context context) {
        super(context);
        setupTouchIndicatorPaint();
    }

    public WheelOfToggleButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttribs(context, attrs);
    }

    public WheelOfToggleButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithAttribs(context, attrs);
    }

    private void initWithAttribs(Context context, AttributeSet attrs) {
        // Attributes are read by index 0, 1 and 2 of the styleable. The y offset is negated so a
        // positive attribute moves the wheel upward.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelOfToggleButtons, 0, 0);
        radius = a.getDimension(0, 200);
        yOffset = -a.getDimension(1, 100);
        touchIndicatorRadius = a.getDimension(2, 40);
        setupTouchIndicatorPaint();
        a.recycle();
    }

    private void setupTouchIndicatorPaint() {
        touchIndicator = new Paint();
        touchIndicator.setColor(Color.WHITE);
        touchIndicator.setStrokeWidth(5f);
        touchIndicator.setStyle(Paint.Style.STROKE);
        touchIndicator.setAntiAlias(true);
    }

    public void setWheelListener(WheelListener wheelListener) {
        this.wheelListener = wheelListener;
    }

    /**
     * The background overlay is drawn by View.draw, not here, so its fade-out shows even when the
     * children are hidden. Children and the indicator appear only while the wheel is active or
     * disappearing.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (wheelHasBeenInitated || waitingForAnimateDisappear) {
            super.dispatchDraw(canvas);
            if (!waitingForAnimateDisappear) {
                // If the pointer is exactly at the centre, length is 0 and the normalised values
                // become NaN. They go unused, because 0 > radius is false.
                final float length = PointF.length(currentMouseP.x - startCenter.x, currentMouseP.y - startCenter.y);
                canvas.drawCircle(constrainToCurrentWheelX(length), constrainToCurrentWheelY(length), touchIndicatorRadius, touchIndicator);
            }
        }
    }

    /**
     * startCenter must already be set, by updateStartingPosition or an ACTION_DOWN. The work is
     * deferred to the next layout so getWidth and the child bounds are known when angles are
     * computed.
     */
    public void initiatePopupWheel() {
        addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Removed first so the wheel setup runs only once per call.
                removeOnLayoutChangeListener(this);
                // Children go from -45° in steps of -45°. Since screen y points down, the first
                // child sits up and to the right. With radius 200 it is at (cx + 141, cy - 141),
                // and later children follow counter-clockwise.
                float wheelStartDegree = -45;
                wheelStartDegree = calculateWheelStartDegreeBasedOnMousePositionConstraints(wheelStartDegree);
                initWheelChildren(wheelStartDegree);
                fadeInDarkenOverlay();
                animateChildrenAppear(new ChildrenAnimationDoneListener() {
                    @Override
                    public void onAllChildrenAnimatedDone() {
                        animateAppearDone = true;
                    }
                });
                // Reset after the animations start, so a stale selection from the last popup is
                // not reported.
                selectedChild = null;
                waitingForAnimateDisappear = false;
                wheelHasBeenInitated = true;
            }
        });
        setVisibility(View.VISIBLE);
    }

    /**
     * Two passes: place the children at the candidate angle and correct for horizontal overflow,
     * then place them again and correct for the top edge. Each pass also unchecks the children and
     * rewrites their tags.
     */
    private float calculateWheelStartDegreeBasedOnMousePositionConstraints(float wheelStartDegree) {
        initWheelChildren(wheelStartDegree);
        float leftMostXPos = getLeftMostChildPosX();
        float rightMostXPos = getRightMostChildPosX();
        wheelStartDegree = adjustStartDegreeBasedOnMousePosition(wheelStartDegree, rightMostXPos, leftMostXPos);
        initWheelChildren(wheelStartDegree);
        float topMostYPos = getTopMostChildPosY();
        wheelStartDegree = adjustStartDegreeBasedOnMousePosition(wheelStartDegree, topMostYPos);
        return wheelStartDegree;
    }

    /**
     * Reads the positions stored in the tags of visible children, so initWheelChildren must run
     * first. With no visible child it returns Float.MAX_VALUE.
     */
    private float getLeftMostChildPosX() {
        float smallestXPos = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); ++i) {
            final ToggleButton child = (ToggleButton) getChildAt(i);
            if (child.getVisibility() != GONE) {
                PointF pos = (PointF) child.getTag();
                if (pos.x < smallestXPos) {
                    smallestXPos = pos.x;
                }
            }
        }
        return smallestXPos;
    }

    /**
     * Same tag-based scan as the left-most search, but keeping the largest x.
     */
    private float getRightMostChildPosX() {
        float biggestXPos = Float.MIN_VALUE;
        for (int i = 0; i < getChildCount(); ++i) {
            final ToggleButton child = (ToggleButton) getChildAt(i);
            if (child.getVisibility() != GONE) {
                PointF pos = (PointF) child.getTag();
                if (pos.x > biggestXPos) {
                    biggestXPos = pos.x;
                }
            }
        }
        return biggestXPos;
    }

    /**
     * Smallest y means the child nearest the top of the screen.
     */
    private float getTopMostChildPosY() {
        float smallestYPos = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); ++i) {
            final ToggleButton child = (ToggleButton) getChildAt(i);
            if (child.getVisibility() != GONE) {
                PointF pos = (PointF) child.getTag();
                if (pos.y < smallestYPos) {
                    smallestYPos = pos.y;
                }
            }
        }
        return smallestYPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // ACTION_DOWN always records the centre, even while the wheel is inactive, so a later
        // initiatePopupWheel opens at that spot.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateStartingPosition(event);
            invalidate();
        }
        if (!wheelHasBeenInitated) {
            handled = super.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                recordCurrentMousePosition(event);
                // No selection during the appear animation or once the disappear animation has
                // begun.
                if (!waitingForAnimateDisappear && animateAppearDone) {
                    handleSelectionOfChildren();
                }
                invalidate();
            }
            // Release starts the closing sequence. The selection is reported only when the
            // animation ends.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                fadeOutDarkenOverlay();
                animateChildrenDisappear(notifyListenerAboutSelectionOnDisappearAnimationDone());
            }
        }
        return handled;
    }

    /**
     * Public so callers can set the wheel centre from their own touch event before calling
     * initiatePopupWheel.
     */
    public void updateStartingPosition(MotionEvent event) {
        recordCurrentMousePosition(event);
        startCenter.set(currentMouseP.x, currentMouseP.y);
    }

    private ChildrenAnimationDoneListener notifyListenerAboutSelectionOnDisappearAnimationDone() {
        return new ChildrenAnimationDoneListener() {

            @Override
            public void onAllChildrenAnimatedDone() {
                // Notifies first, then resets state. Setting GONE means the next VISIBLE triggers
                // the layout initiatePopupWheel waits for.
                if (selectedChild != null) {
                    wheelListener.onWheelSelected(selectedChild);
                } else {
                    wheelListener.onNothingSelected();
                }
                selectedChild = null;
                wheelHasBeenInitated = false;
                setVisibility(View.GONE);
                waitingForAnimateDisappear = false;
            }
        };
    }

    private void recordCurrentMousePosition(MotionEvent event) {
        // Raw coordinates match the screen-space startCenter.
        float x = event.getRawX();
        float y = getRawYOffsetted(event);
        currentMouseP.set(x, y);
    }

    /**
     * A different child in range becomes selected. If no child is in range, the selection is
     * cleared. The same child again changes nothing.
     */
    private void handleSelectionOfChildren() {
        ToggleButton closestChild = getClosestChild(currentMouseP.x, currentMouseP.y);
        if (closestChild != selectedChild && closestChild != null) {
            setAsSelectedChild(closestChild);
        } else if (closestChild == null && selectedChild != null) {
            deselectSelectedChild();
        }
    }

    void animateChildrenAppear(final ChildrenAnimationDoneListener listener) {
        // Cleared before starting, so selection stays blocked until this set ends.
        animateAppearDone = false;
        AnimatorSet set = createChildrenAppearAnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAllChildrenAnimatedDone();
            }
        });
        set.start();
    }

    void animateChildrenDisappear(final ChildrenAnimationDoneListener listener) {
        // Set before the animation starts so moves during it neither select nor draw the
        // indicator.
        waitingForAnimateDisappear = true;
        AnimatorSet set = createChildrenDisappearAnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Scale drops to zero after the fade; createChildrenAppearAnimatorSet restores it
                // to 1.
                setScaleOfAllChildrenToZero();
                listener.onAllChildrenAnimatedDone();
            }
        });
        set.start();
    }

    /**
     * Every child is unchecked, GONE ones included. The angle advances only for visible children,
     * so hidden ones leave no gap.
     */
    private void initWheelChildren(float startDeg) {
        float degStep = -45;
        float currentDeg = startDeg;
        for (int i = 0; i < getChildCount(); ++i) {
            final ToggleButton child = (ToggleButton) getChildAt(i);
            child.setChecked(false);
            currentDeg = setInitialPosition(degStep, currentDeg, child);
        }
    }

    private float setInitialPosition(float degStep, float currentDeg, View child) {
        if (child.getVisibility() != GONE) {
            // Example: centre (500, 800), radius 200, angle -90°: cos = 0, sin = -1, so the child
            // goes to (500, 600), straight above.
            float rad = (float) Math.toRadians(currentDeg);
            float childWheelPositionX = startCenter.x + (float) (Math.cos(rad) * radius);
            float childWheelPositionY = startCenter.y + (float) (Math.sin(rad) * radius);
            translateToWheelPosition(child, childWheelPositionX, childWheelPositionY);
            currentDeg += degStep;
        }
        return currentDeg;
    }

    private void translateToWheelPosition(View child, float childWheelPositionX, float childWheelPositionY) {
        child.setTranslationX(childWheelPositionX);
        child.setTranslationY(childWheelPositionY);
        // The wheel position is kept in the tag so the child can return to it after selection
        PointF savePos = new PointF(child.getTranslationX(), child.getTranslationY());
        child.setTag(savePos);
    }

    /**
     * If reading the tag throws, the child animates back to the wheel centre instead of its stored
     * spot.
     */
    private void deselectSelectedChild() {
        try {
            PointF savedPos = (PointF) selectedChild.getTag();
            selectedChild.animate()
                    .setDuration(animateSelectingDurationMs)
                    .translationX(savedPos.x)
                    .translationY(savedPos.y)
                    .setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } catch (Exception e) {
            selectedChild.animate()
                    .setDuration(animateSelectingDurationMs)
                    .translationX(startCenter.x)
                    .translationY(startCenter.y)
                    .setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
        // Unchecking matters: the disappear animation delays whichever child is still checked.
        selectedChild.setChecked(false);
        selectedChild = null;
    }

    private void setAsSelectedChild(ToggleButton closestChild) {
        // getX includes the translation and the -halfWidth layout offset, so this gives the
        // child's on-screen centre.
        float childX = closestChild.getX() + closestChild.getWidth() * 0.5f;
        float childY = closestChild.getY() + closestChild.getHeight() * 0.5f;
        closestChild.setChecked(true);
        // Unit vector from the child to the centre. Multiplying by -60 moves the child 60 px
        // outward. Example: a child at 45° up-right gets the vector (-0.707, 0.707), so it moves
        // by (+42, -42).
        float vecX = startCenter.x - childX;
        float vecY = startCenter.y - childY;
        final float invDiv = 1 / PointF.length(vecX, vecY);
        vecX *= invDiv;
        vecY *= invDiv;
        // Push the selected child outwards, away from the wheel center
        float distance = -60;
        closestChild.animate().setDuration(animateSelectingDurationMs)
                .translationXBy(vecX * distance)
                .translationYBy(vecY * distance)
                .setInterpolator(new OvershootInterpolator())
                .start();
        // The new child is pushed out before the old one is released. Deselect clears
        // selectedChild, which is then reassigned.
        if (selectedChild != null) {
            deselectSelectedChild();
        }
        selectedChild = closestChild;
    }

    /**
     * Returns the visible child whose centre is nearest, counting the selected child's bonus, but
     * only if it is under 120 px away; otherwise null.
     */
    private ToggleButton getClosestChild(float x, float y) {
        ToggleButton childCandidate = null;
        float closestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); ++i) {
            ToggleButton v = (ToggleButton) getChildAt(i);
            if (v.getVisibility() != GONE) {
                float childX = v.getX() + v.getWidth() * 0.5f;
                float childY = v.getY() + v.getHeight() * 0.5f;
                float childL = PointF.length(x - childX, y - childY);
                float childCloseness = Math.abs(childL);
                if (v == selectedChild) {
                    childCloseness -= selectedChildClosenessBonus;
                }
                float tresh = 120;
                if (childCloseness < tresh && childCloseness < closestDistance) {
                    childCandidate = v;
                    closestDistance = childCloseness;
                }

            }
        }
        return childCandidate;
    }

    /**
     * Covers all children, GONE ones included. Every child fades and slides back to the centre
     * with a slight pull-back first. The checked child starts 200 ms later, so the set ends after
     * 500 ms.
     */
    private AnimatorSet createChildrenDisappearAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            long delay = 0;
            if (((ToggleButton) v).isChecked()) {
                delay = selectedChildAnimateDisappearDelay;
            }
            ObjectAnimator disappearAlphaAnimation = ObjectAnimator.ofFloat(v, "alpha", 0);
            disappearAlphaAnimation.setInterpolator(new AnticipateInterpolator());
            disappearAlphaAnimation.setDuration(animateDissaperDurationMs);
            disappearAlphaAnimation.setStartDelay(delay);
            ObjectAnimator disappearPosXAnimation = ObjectAnimator.ofFloat(v, "translationX", startCenter.x);
            disappearPosXAnimation.setInterpolator(new AnticipateInterpolator());
            disappearPosXAnimation.setDuration(animateDissaperDurationMs);
            disappearPosXAnimation.setStartDelay(delay);
            ObjectAnimator disappearPosYAnimation = ObjectAnimator.ofFloat(v, "translationY", startCenter.y);
            disappearPosYAnimation.setInterpolator(new AnticipateInterpolator());
            disappearPosYAnimation.setDuration(animateDissaperDurationMs);
            disappearPosYAnimation.setStartDelay(delay);
            animatorSet.play(disappearAlphaAnimation);
            animatorSet.play(disappearPosXAnimation);
            animatorSet.play(disappearPosYAnimation);
        }
        return animatorSet;
    }

    /**
     * Only visible children are reset: placed at the centre, at full scale and transparent. They
     * then animate to the spot stored in their tag, overshooting slightly.
     */
    private AnimatorSet createChildrenAppearAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE) {
                PointF targetPos = (PointF) v.getTag();
                v.setTranslationX(startCenter.x);
                v.setTranslationY(startCenter.y);
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                v.setAlpha(0.0f);
                ObjectAnimator appearAlphaAnimation = ObjectAnimator.ofFloat(v, "alpha", 1.0f);
                appearAlphaAnimation.setInterpolator(new OvershootInterpolator());
                appearAlphaAnimation.setDuration(animateAppearDurationMs);
                appearAlphaAnimation.setStartDelay(0);
                ObjectAnimator appearPosXAnimation = ObjectAnimator.ofFloat(v, "translationX", targetPos.x);
                appearPosXAnimation.setInterpolator(new OvershootInterpolator());
                appearPosXAnimation.setDuration(animateAppearDurationMs);
                appearPosXAnimation.setStartDelay(0);
                ObjectAnimator appearPosYAnimation = ObjectAnimator.ofFloat(v, "translationY", targetPos.y);
                appearPosYAnimation.setInterpolator(new OvershootInterpolator());
                appearPosYAnimation.setDuration(animateAppearDurationMs);
                appearPosYAnimation.setStartDelay(0);
                animatorSet.play(appearAlphaAnimation);
                animatorSet.play(appearPosXAnimation);
                animatorSet.play(appearPosYAnimation);
            }
        }
        return animatorSet;
    }

    /**
     * Interpolates the background colour channel by channel, using the ValueAnimator's default
     * duration.
     */
    private void fadeInDarkenOverlay() {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(
                new ArgbEvaluator(), darkenOverlayNotVisibleColor, darkenOverlayVisibleColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    /**
     * The reverse of the fade-in, started on release alongside the children's disappear animation.
     */
    private void fadeOutDarkenOverlay() {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(
                new ArgbEvaluator(), darkenOverlayVisibleColor, darkenOverlayNotVisibleColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    private float getRawYOffsetted(MotionEvent event) {
        // yOffset is negative, so the result is above the raw touch point.
        return event.getRawY() + yOffset;
    }

    // Rotates the wheel start so the outermost children stay inside the horizontal bounds
    private float adjustStartDegreeBasedOnMousePosition(float dg, float xPosOfRightMostDude, float xPosOfLeftMostDude) {
        // When the right edge overflows, the first child's centre moves to width - halfWidth, and
        // acos gives the upper-half angle for that x. Example: width 1080, cx 1000, radius 200,
        // half width 50: x = 1030, 30/200 = 0.15, acos = 81.4°, so dg = -81.4.
        float halfWidthOfChild = childRect.width() * 0.5f;
        float rightEdge = xPosOfRightMostDude + halfWidthOfChild;
        float leftEdge = xPosOfLeftMostDude - halfWidthOfChild;
        if (rightEdge > getWidth()) {
            float tooMuch = rightEdge - getWidth();
            float newXPos = rightEdge - tooMuch - halfWidthOfChild;
            float newXPosCircleSpace = newXPos - startCenter.x;
            double unitCircleX = newXPosCircleSpace / radius;
            dg = -(float) Math.toDegrees(Math.acos(unitCircleX));
        } else if (leftEdge < 0) {
            float tooMuch = -leftEdge;
            float newXPos = leftEdge + tooMuch + halfWidthOfChild;
            float newXPosCircleSpace = newXPos - startCenter.x;
            dg = 90 - (float) Math.toDegrees(Math.acos(newXPosCircleSpace / radius));
        }
        return dg;
    }

    // Rotates the wheel start so the top-most child stays below the top edge
    private float adjustStartDegreeBasedOnMousePosition(float dg, float yTop) {
        // The child's half width also serves as its vertical half size. The branch on which screen
        // half holds the centre picks an angle on the side facing inward.
        float halfWidthOfChild = childRect.width() * 0.5f;
        float topEdge = yTop - halfWidthOfChild;
        if (topEdge < 0) {
            float tooMuch = -topEdge;
            final float newYPos = topEdge + tooMuch + halfWidthOfChild;
            final float newYPosCircleSpace = newYPos - startCenter.y;
            double unitCircleY = newYPosCircleSpace / radius;
            if (startCenter.x > getWidth() * 0.5f) {
                dg = -180 - (float) Math.toDegrees(Math.asin(unitCircleY));
            } else {
                dg = 90 + (float) Math.toDegrees(Math.asin(unitCircleY));
            }
        }
        return dg;
    }

    /**
     * Keeps the indicator inside the wheel radius. Example: centre (500, 500), pointer (800, 900):
     * length 500 > 200, so x = 500 + 200 × 0.6 = 620.
     */
    private float constrainToCurrentWheelX(final float length) {
        float answ = currentMouseP.x;
        final float normalizedX = (currentMouseP.x - startCenter.x) / length;
        if (length > radius) {
            answ = startCenter.x + radius * normalizedX;
        }
        return answ;
    }

    /**
     * Same clamp for y: in the example above, y = 500 + 200 × 0.8 = 660.
     */
    private float constrainToCurrentWheelY(float length) {
        float answ = currentMouseP.y;
        final float normalizedY = (currentMouseP.y - startCenter.y) / length;
        if (length > radius) {
            answ = startCenter.y + radius * normalizedY;
        }
        return answ;
    }

    /**
     * Applies to every child after the disappear set ends; appear resets visible children to scale
     * 1.
     */
    private void setScaleOfAllChildrenToZero() {
        for (int i = 0; i < getChildCount(); ++i) {
            final ToggleButton v = (ToggleButton) getChildAt(i);
            v.setScaleX(0);
            v.setScaleY(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is laid out centred on this view's origin; its wheel position comes only
        // from translation.
        parentRect.set(l, t, r, b);
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            childRect = getRect(v);
            v.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
        }
    }

    // Children are laid out centered on the origin and placed on the wheel via translation
    Rect getRect(View v) {
        // Uses the layout params directly, so widths and heights must be fixed pixel sizes;
        // MATCH_PARENT or WRAP_CONTENT constants would be used as they are. Example: width 101
        // gives half 50, left -50, right 51. The shared childRect is overwritten and returned.
        int cX = 0;
        int cY = 0;
        int w = v.getLayoutParams().width;
        int h = v.getLayoutParams().height;
        int halfWidth = (int) (w * 0.5f);
        int halfHeight = (int) (h * 0.5f);
        int l = cX - halfWidth;
        int r = (w + cX) - halfWidth;
        int b = (h + cY) - halfHeight;
        int t = cY - halfHeight;
        childRect.set(l, t, r, b);
        return childRect;
    }

}
