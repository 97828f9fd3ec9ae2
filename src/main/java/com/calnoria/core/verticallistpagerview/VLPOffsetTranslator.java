/*
 * Moves a section list while it is overscrolled inside the pager. At the top of the first section
 * or the bottom of the last, it damps the offset and tilts the list back around a pivot near its
 * far edge. In every other case the list follows the offset one to one, so the pager can bring the
 * neighbouring section into view. setDisabled turns all three callbacks into no-ops.
 */
package com.calnoria.core.verticallistpagerview;

import android.view.ViewGroup;

import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;

public class VLPOffsetTranslator implements OverscrollTranslator
{
	private boolean isDisabled = false;
	private VerticalListViewPager vlp;

	public VLPOffsetTranslator(VerticalListViewPager vlp)
	{
		this.vlp = vlp;
	}

	@Override
	public void setDisabled(boolean isDisabled)
	{
		this.isDisabled = isDisabled;
	}

	@Override
	public void cancel(float offsetAmount, ViewGroup view)
	{
		if (!isDisabled)
		{
			view.setTranslationY(0.0f);
			view.setRotationX(0);
		}
	}

	@Override
	public void translatTop(float scrollOffset, ViewGroup view)
	{
		if (!isDisabled)
		{
			if (vlp.getSelectedIndex() == 0)
			{
				// Example: scrollOffset 330 gives offset 165, then a translation of 55 px and a
				// tilt of 1.5 degrees.
				float offset = scrollOffset / 2;
				view.setPivotY(view.getMeasuredHeight() * 0.9f);
				view.setPivotX(view.getMeasuredWidth() / 2);
				view.setTranslationY(offset / 3);
				view.setRotationX(offset / 110.0f);
			}
			else
			{
				view.setTranslationY(scrollOffset);
			}
		}
	}

	@Override
	public void translatBottom(float scrollOffset, ViewGroup view)
	{
		if (!isDisabled)
		{
			if (vlp.getSelectedIndex() == vlp.getItemsCount() - 1)
			{
				float offset = scrollOffset / 2;
				// The pivot sits near the top, so the tilt swings the bottom edge, which is the
				// edge being pulled.
				view.setPivotY(view.getMeasuredHeight() * 0.1f);
				view.setPivotX(view.getMeasuredWidth() / 2);
				view.setTranslationY(offset / 3);
				view.setRotationX(offset / 110.0f);
			}
			else
			{
				view.setTranslationY(scrollOffset);
			}
		}
	}
}
