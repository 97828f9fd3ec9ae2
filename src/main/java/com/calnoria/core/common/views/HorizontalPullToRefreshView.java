package com.calnoria.core.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.FontManager;
import com.calnoria.core.verticallistpagerview.TransformingArrow;

/**
 * InfoView that is used to show what the user can expect on the next page.
 * Should be put on the far left side or the far right side of the screen.
 */
public class HorizontalPullToRefreshView extends RelativeLayout
{
    /**
     * All sizes and offsets below are in dp and are multiplied by the display density before use.
     * For example, 16 at density 2 becomes 32 px.
     */
    public static final int ARROW_MARGIN_ON_SIDES = 16;
    public static final int TEXT_X_POS_LEFT = -38;
    public static final int TEXT_X_POS_RIGHT = -22;
    public static final int FONT_SIZE = 18;
    public static final int SLIDE_OU_ANIM_X_AMOUNT = 15;
    public static final int SOLID_LINE_ON_SIDES_THICKNESS = 3;
    public static final int VERTICAL_TEXT_MARGIN_TOP = 185;
    private Paint backgroundPaint;
    private Paint textPaint;
    private TransformingArrow arrow;

    private String text = "";
    private int sectionColor;

    private String pullText = "";
    private String releaseText = "";
    private String currentText;
    private boolean isOnRightSide = true;

    private float animationOffsetY;
    private ValueAnimator bounceArrow;

    public HorizontalPullToRefreshView(Context context)
    {
        super(context);
        init(null);
    }

    public HorizontalPullToRefreshView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public HorizontalPullToRefreshView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public boolean isInReleaseMode()
    {
        return isInReleaseMode;
    }

    public void setInReleaseMode(boolean inReleaseMode)
    {
        isInReleaseMode = inReleaseMode;
    }

    /**
     * Initialize and configure the view.
     *
     * @param attrs Set of attributes sent with the view.
     */
    private void init(AttributeSet attrs)
    {
        initTextPaint();
        // Font loading goes through FontManager, so it is skipped in the layout editor preview.
        // The paint then keeps its default typeface.
        if (!isInEditMode())
        {
            initFont(getContext(), attrs);
        }
        initText();
    }

    /**
     * Initialize text.
     */
    private void initText()
    {
        pullText = getContext().getString(R.string.pull_to_navigate);
        releaseText = getContext().getString(R.string.release_to_navigate);
        currentText = pullText;
    }

    /**
     * Initialize the TextPaint. Configure how the text looks on the view.
     */
    private void initTextPaint()
    {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        // At density 2 the 18 dp text size becomes 36 px.
        textPaint.setTextSize(FONT_SIZE * getResources().getDisplayMetrics().density);
        transparentBlackPaint.setColor(getResources().getColor(R.color.transp_black));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Initialize the font for the view
     */
    private void initFont(Context context, AttributeSet attrs)
    {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IvyTextView,
                                                                 0,
                                                                 0);

        try
        {
            int fontnumber = a.getInt(R.styleable.IvyTextView_font, 0);
            Typeface typeface = FontManager.getTypeFace(context, fontnumber);
            textPaint.setTypeface(typeface);
        }
        finally
        {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (isOnRightSide)
        {
            drawOnRightSide(canvas);
        }
        else
        {
            drawOnLeftSide(canvas);
        }
        // The strip and text are painted before super.onDraw, so child views such as the arrow
        // draw on top of them.
        super.onDraw(canvas);
    }

    /**
     * Draw section on the right side of the view.
     *
     * @param canvas Canvas on which everything is drawn.
     */
    private void drawOnRightSide(Canvas canvas)
    {
        // The whole view is filled with sectionColor first. The background rect then covers
        // everything except a 3 dp strip on the left edge, which stays in the section colour as a
        // solid line. At density 2 the strip is 6 px wide.
        canvas.drawColor(sectionColor);
        canvas.drawRect(new Rect(
                               (int) (SOLID_LINE_ON_SIDES_THICKNESS * getResources().getDisplayMetrics().density), 0, getWidth(), getHeight()),
                        backgroundPaint);
        canvas.save();
        // After rotating 90 degrees about the origin, a point (x, y) lands on screen at (-y, x).
        // Text therefore runs downward. The x argument becomes the distance from the top (185 dp),
        // and a negative y moves the text right, into the view. With y = -22 dp the baseline sits
        // 22 dp from the left edge.
        canvas.rotate(90, 0, 0);
        canvas.drawText(getFormattedString(),
                        VERTICAL_TEXT_MARGIN_TOP * getResources().getDisplayMetrics().density,
                        animationOffsetY + (TEXT_X_POS_RIGHT * getResources().getDisplayMetrics().density),
                        textPaint);
        canvas.restore();
    }

    /**
     * Draw section on the left side of the view.
     *
     * @param canvas Canvas on which everything is drawn.
     */
    private void drawOnLeftSide(Canvas canvas)
    {
        canvas.drawColor(sectionColor);
        // This mirrors the right side: the 3 dp section-colour line is left showing on the right
        // edge.
        canvas.drawRect(new Rect(0, 0,
                               getWidth() - (int) (SOLID_LINE_ON_SIDES_THICKNESS * getResources().getDisplayMetrics().density), getHeight()),
                        backgroundPaint);
        canvas.save();
        canvas.rotate(90, 0, 0);
        // Through the same rotation, the baseline lands at screen x = width - 38 dp -
        // animationOffsetY, which keeps the text near the right edge.
        canvas.drawText(getFormattedString(),
                        VERTICAL_TEXT_MARGIN_TOP * getResources().getDisplayMetrics().density,
                        animationOffsetY - getWidth() -
                                 (TEXT_X_POS_LEFT * getResources().getDisplayMetrics().density),
                        textPaint);
        canvas.restore();
    }

    /**
     * Get the text string that should be displayed in the view.
     *
     * @return the currentText added to the custom text. (example: .Pull to refresh. )
     */
    private String getFormattedString()
    {
        return currentText + " " + text;
    }

    /**
     * This runs on every setX call, so it must stay cheap. While the bounce animation is running,
     * the arrow's seek value is left to the animator so the two do not fight over it.
     */
    public void seekArrow()
    {
        initArrow();
        float seekPercent = calculateArrowSeekPercent();
        if (bounceArrowIsNotRunning())
        {
            arrow.setSeekpercent(seekPercent);
        }
        setArrowPosition();
        initReleasMode(seekPercent);
    }

    private boolean bounceArrowIsNotRunning()
    {
        return bounceArrow == null || !bounceArrow.isRunning();
    }

    boolean isInReleaseMode = false;

    private void initReleasMode(float seekPercent)
    {
        // The flag makes each crossing of the 0.85 threshold act only once. Staying above or below
        // it triggers nothing new. Only entering release mode starts the arrow bounce.
        if (seekPercent >= 0.85f && !isInReleaseMode)
        {
            isInReleaseMode = true;
            invalidate();
            startaSlideOut(releaseText, getOffsetAmount());
            bounceArrow();
        }
        else if (seekPercent < 0.85f && isInReleaseMode)
        {
            isInReleaseMode = false;
            startaSlideOut(pullText, getOffsetAmount());
            invalidate();
        }
    }

    private void bounceArrow()
    {
        // The animator is created once and reused. Starting it again restarts it from the
        // beginning.
        if (bounceArrow == null)
        {
            // The seek value goes from 1 up to 1.7 and back to 1 over 600 ms. The overshoot
            // interpolator can push it briefly past those values, so the arrow must accept seek
            // values above 1.
            bounceArrow = ValueAnimator.ofFloat(1, 1.7f, 1).
                                              setDuration(600);
            bounceArrow.setInterpolator(new OvershootInterpolator());
            bounceArrow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    arrow.setSeekpercent((float) animation.getAnimatedValue());

                }
            });
        }
        bounceArrow.start();
    }

    private float getOffsetAmount()
    {
        // The 15 dp slide distance takes its sign from the side, so both placements slide the text
        // in mirrored directions.
        return (isOnRightSide) ? SLIDE_OU_ANIM_X_AMOUNT * getResources().getDisplayMetrics().density :
            -SLIDE_OU_ANIM_X_AMOUNT * getResources().getDisplayMetrics().density;
    }

    /**
     * Small animation that slides out the old text. When the old text is no longer visible the
     * new text is set and the slide back animation starts.
     *
     * @param newtext      New text that should be displayed. (example: .Pull to refresh.)
     * @param offsetAmount Amount of pixels the text has to move on the Y axis.
     */
    private void startaSlideOut(final String newtext, final float offsetAmount)
    {
        // The old text moves from 0 to the full offset over 150 ms while fading out. Only when
        // that ends is currentText swapped, so the new text never shows mid-fade.
        ValueAnimator up = ValueAnimator.ofFloat(0f, 1f).
                                                         setDuration(150);
        up.setInterpolator(new AccelerateInterpolator());
        up.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                invalidate();
                Float floatvalue = (Float) animation.getAnimatedValue();
                animationOffsetY = (floatvalue * offsetAmount);
                // Alpha follows 255 × (1 - value). For example, 0.5 gives 127, and 1 gives fully
                // transparent.
                textPaint.setAlpha((int) (255 * (1 - floatvalue)));
            }
        });
        up.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                currentText = newtext;
                // The slide back starts from the opposite offset, so the new text comes in from
                // the other side and settles at 0.
                startaSlideBack(-offsetAmount);
            }
        });
        up.start();
    }

    /**
     * Small animation that slides the new text in. This is the second part of the slideOut
     * animation.
     *
     * @param offsetAmount Amount of pixels the text has to move on the Y axis.
     */
    private void startaSlideBack(final float offsetAmount)
    {
        // This runs from 1 to 0, so the offset shrinks to nothing while the alpha rises back to
        // 255.
        ValueAnimator up = ValueAnimator.ofFloat(1f, 0f).
                                                         setDuration(150);
        up.setInterpolator(new DecelerateInterpolator());
        up.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                invalidate();
                Float floatvalue = (Float) animation.getAnimatedValue();
                animationOffsetY = (floatvalue * offsetAmount);
                textPaint.setAlpha((int) (255 * (1 - floatvalue)));
            }
        });
        up.start();
    }

    /**
     * Initialize the arrow shape that is shown over the view.
     */
    private void initArrow()
    {
        // The arrow is looked up lazily among the children, so it is only needed once seekArrow
        // runs.
        if (arrow == null)
        {
            arrow = (TransformingArrow) findViewById(R.id.transformArrow);
            arrow.setArrowColor("#FFFFFF");
        }
    }

    /**
     * @return indication of the point till where the arrow is drawn. In a percentage value between
     * 0 and one. Where 1 shows a completed arrow.
     */
    private float calculateArrowSeekPercent()
    {
        float seekPercent = 0f;
        Rect bounds = new Rect();
        getGlobalVisibleRect(bounds);
        // If either width is zero, the result stays at 0 and no division happens.
        if (bounds.width() != 0 && this.getWidth() != 0)
        {
            // A fully drawn arrow needs one fifth of the measured width to be visible on screen.
            // For example, with a 500 px measured width and 80 px visible, the result is 80 / 100
            // = 0.8. Anything at or above 100 px is clamped to 1.
            seekPercent = Math.min(1f, (bounds.width() / (getMeasuredWidth() / 5f)));
        }
        return seekPercent;
    }

    private void setArrowPosition()
    {
        // Checking the rotation means the arrow is only moved the first time, or after the side
        // changes, not on every scroll step.
        if (isOnRightSide && arrow.getRotation() != -90)
        {
            arrow.setX(ARROW_MARGIN_ON_SIDES * getResources().getDisplayMetrics().density);
            arrow.setRotation(-90f);
        }
        else if (!isOnRightSide && arrow.getRotation() != 90)
        {
            // This right-aligns the arrow, keeping the same 16 dp margin from the right edge.
            arrow.setX(getWidth() - arrow.getWidth() -
                       (ARROW_MARGIN_ON_SIDES * getResources().getDisplayMetrics().density));
            arrow.setRotation(90f);
        }
    }

    public String getText()
    {
        return text;
    }


    /**
     * Set the custom text. This text is displayed beside the standard text. ( example: .Pull to
     * refresh. my custom text.)
     *
     * @param text Custom text that is added to the standard text added in this class.
     */
    public void setText(String text)
    {
        // An invalidate only happens when the text really changes.
        if (!this.text.equals(text))
        {
            this.text = text;
            invalidate();
        }
    }

    @Override
    public void setX(float x)
    {
        super.setX(x);
        // Every horizontal move of the view recomputes the arrow progress and the release state.
        seekArrow();
    }

    public String getPullText()
    {
        return pullText;
    }

    /**
     * backgroundPaint is only created here, so this must be called before the view is drawn.
     */
    public void setSectionColors(int sectionColor, int backGroundColor)
    {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backGroundColor);
        this.sectionColor = sectionColor;
    }

    /**
     * Set indication if the view is placed on the right side of a section.
     *
     * @param isOnRightSide indicates the placement of the view. If view is on right side, pass
     *                      {@code true}
     */
    public void setOnRightSide(boolean isOnRightSide)
    {
        // This is only read at draw time and during arrow placement. The arrow is repositioned on
        // the next seekArrow call.
        this.isOnRightSide = isOnRightSide;
    }

    Paint transparentBlackPaint = new Paint();
}
