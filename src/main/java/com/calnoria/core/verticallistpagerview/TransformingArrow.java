/*
 * Draws an arrow from three stroked lines whose shape and colour follow a seek value from 0 to 1.
 * setSeekpercent stores the value, requests a redraw and seeks a never-started colour animator, so
 * the paint colour is set by play time rather than by a running animation. onLayout caches the
 * view centre that onDraw and getArrowYCoord build on, and every size given in dp is multiplied by
 * the screen density through dpi.
 */
package com.calnoria.core.verticallistpagerview;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TransformingArrow extends View
{
    ObjectAnimator colorFade;
	float density;
	private Paint arrowPaint;
	private float viewCenterX;
	private float viewCenterY;
	private float seekpercent;
	private String arrowColor = "#AA000000";
	float minhalfArrowWidth = 9;
	float lowestArrowEdgeY = -8;
	float highestArrowEdgeY = 8;
	float floatArrowBodyheight = 20;
	
	
	public TransformingArrow(Context context)
	{
		super(context);
		createPaint();
	}

	public TransformingArrow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createPaint();
	}

	public TransformingArrow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		createPaint();
	}
	
	/**
	 * The end colour is fixed when the animator is built, so a new colour needs a new animator.
	 * The paint keeps its current colour until the next setSeekpercent seeks the new one.
	 */
	public void setArrowColor(String color)
	{
		this.arrowColor = color;
		colorFade.cancel();
		initColorAnim();
	}

	private void createPaint()
	{
		arrowPaint = new Paint();
		arrowPaint.setAntiAlias(true);
        density = getResources().getDisplayMetrics().density;
        arrowPaint.setStrokeWidth(1 * density);
		initColorAnim();
	}
	
	private void initColorAnim()
	{
        // ofObject on the "color" property drives Paint.setColor through ArgbEvaluator, fading
        // from a fixed light colour to arrowColor.
        colorFade = ObjectAnimator.ofObject(arrowPaint, "color", new ArgbEvaluator(), Color.argb(255, 254, 250, 241), Color.parseColor(arrowColor));
        colorFade.setDuration(7000);
	}
	
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		this.viewCenterX = (getWidth() / 2);
		this.viewCenterY = (getHeight() / 2);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Body length grows with the seek value: with density 2 and seek 1 it is 20 * 2 * 1 = 40
		// px, and shifting the canvas up 20 px keeps the whole arrow centred.
		final float arrowBodyHeight = dpi(floatArrowBodyheight) * seekpercent;
		canvas.translate(0, -arrowBodyHeight/2);

		canvas.drawLine(viewCenterX - 2, viewCenterY, viewCenterX + dpi(minhalfArrowWidth), getArrowYCoord(), arrowPaint);
		canvas.drawLine(viewCenterX + 1, viewCenterY, viewCenterX - dpi(minhalfArrowWidth), getArrowYCoord(), arrowPaint);
		canvas.drawLine(viewCenterX, viewCenterY, viewCenterX - 1, viewCenterY + arrowBodyHeight, arrowPaint);
	}

	/**
	 * Moves the free ends of the head from -8 dp at seek 0 to +8 dp at seek 1, relative to the
	 * centre. At seek 0.5 the ends are level with the centre, and values outside 0..1 extrapolate
	 * past these limits.
	 */
	private float getArrowYCoord()
	{
		float ylow = dpi(lowestArrowEdgeY);
		float yhigh = dpi(highestArrowEdgeY);
		float diff = Math.abs(lowestArrowEdgeY - highestArrowEdgeY);
		return viewCenterY + dpi(lowestArrowEdgeY + (seekpercent * diff));
	}
	

	public void setSeekpercent(float seekpercent)
	{
		this.seekpercent = seekpercent;
		invalidate();
		// Play time is 7000 * seek * 0.63, so seek 1 gives 4410 ms and the paint reaches only 63 %
		// of the fade toward arrowColor.
		colorFade.setCurrentPlayTime((long) (colorFade.getDuration()*(seekpercent*0.63f)));
	}

	private float dpi(float input)
	{
		return density * input;
	}
}
