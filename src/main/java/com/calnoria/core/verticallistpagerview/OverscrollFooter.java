package com.calnoria.core.verticallistpagerview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.R;

/**
 * Strip shown under the current list while it is pulled up past its end. Its two flip views fold
 * open as the pull grows, the arrow turns over, and the text changes from "pull" to "release"
 * once the pull is longer than the strip, the distance VerticalListViewPager needs before it moves
 * to the next section.
 */
public class OverscrollFooter extends RelativeLayout
{
	private final View topFlipView;
	private final View bottomFlipView;
	private final TransformingArrow transformArrow;
	private final TextView pullText;

	public OverscrollFooter(Context context)
	{
		// The header subclass passes its own layout, which must hold the same four ids.
		this(context, R.layout.list_overscroll_footer);
	}

	protected OverscrollFooter(Context context, int layoutId)
	{
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this, true);
		topFlipView = findViewById(R.id.topFlipView);
		bottomFlipView = findViewById(R.id.bottomFlipView);
		// The arrow view in the layout must be a TransformingArrow.
		transformArrow = (TransformingArrow) findViewById(R.id.transformArrow);
		pullText = (TextView) findViewById(R.id.pullText);
	}

	public void setArrowColor(String color)
	{
		transformArrow.setArrowColor(color);
	}

	/**
	 * Colours the flip views, so the strip shows its colour only as far as they have folded open.
	 */
	public void setBackgroundColor(String color)
	{
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		int parsedColor = Color.parseColor(color);
		topFlipView.setBackgroundColor(parsedColor);
		bottomFlipView.setBackgroundColor(parsedColor);
	}

	/**
	 * Takes the pull distance in pixels. The flip views stand edge-on at 0 and lie flat once the
	 * distance reaches the strip's height; before the first layout the height is 0 and the strip
	 * stays closed.
	 */
	public void seekFlipViewsRotation(float distance)
	{
		// With a strip 120 high, a pull of 60 gives 0.5 and both views at 45 degrees. A pull of
		// 150 is capped at 1.
		float percent = getHeight() > 0 ? Math.min(1f, distance / getHeight()) : 0f;
		// The top view hinges on its top edge and the bottom view on its bottom edge.
		topFlipView.setPivotY(0);
		topFlipView.setRotationX(-90 * (1 - percent));
		bottomFlipView.setPivotY(bottomFlipView.getHeight());
		bottomFlipView.setRotationX(90 * (1 - percent));
		transformArrow.setSeekpercent(percent);
		// The text switches once the pull equals the strip's height, at the same moment the views
		// lie flat.
		pullText.setText(percent < 1f ? R.string.pull_for_next_section : R.string.release_for_next_section);
	}
}
