/*
 * Draws a half-transparent black layer over the view with a circular hole in the middle, sized by
 * updateDarkenCirlce. The hole is made by clipping the canvas to everything outside a circle
 * before filling the rectangle.
 */
package com.calnoria.core.issuegroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

public class FadeCircleView extends View {

    /**
     * Black at alpha 127, because the int cast truncates 255 * 0.5.
     */
    public static final int DIM_BLACK = Color.argb((int) (255 * 0.5f), 0, 0, 0);

    private Path path;
    private Paint darken;
    private float radius = 5;
    /**
     * Replaced by the larger view side on each draw; 1000 applies only before the first draw.
     */
    private float radiusEnd = 1000;

    public FadeCircleView(Context context) {
        super(context);
        setup();
    }

    public FadeCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public FadeCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        path = new Path();

        darken = new Paint();
        darken.setStyle(Paint.Style.FILL);
        darken.setAntiAlias(true);
        darken.setColor(DIM_BLACK);

    }

    public void updateDarkenCirlce(float value){
        // Value 0 gives a hole of radiusEnd and value 1 gives no hole. With a 400 by 800 view,
        // 0.25 gives a radius of 600.
        radius = (1-value) * radiusEnd;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        path.reset();
        radiusEnd = Math.max(getWidth(), getHeight());
        path.addCircle(getWidth()/2, getHeight()/2, radius, Path.Direction.CW);
        // DIFFERENCE keeps drawing outside the circle only, which leaves the hole clear.
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        canvas.drawRect(getLeft() + getPaddingLeft(), getTop() + getPaddingTop(), getWidth() - getPaddingRight(), getBottom() - getPaddingBottom(), darken);

    }
}
