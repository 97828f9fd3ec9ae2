package com.calnoria.core.verticallistpagerview;

import android.content.Context;

import com.calnoria.core.R;

/**
 * The strip shown above the current list while it is pulled down past its start; it works as
 * OverscrollFooter does, with the arrow turned the other way.
 */
public class OverscrollHeader extends OverscrollFooter
{
	public OverscrollHeader(Context context)
	{
		super(context, R.layout.list_overscroll_header);
		// Turned over because this pull comes from the other direction.
		findViewById(R.id.transformArrow).setRotation(180);
	}
}
