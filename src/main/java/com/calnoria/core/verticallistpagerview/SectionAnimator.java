package com.calnoria.core.verticallistpagerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import no.velmetia.overscroll.OverscrollListView;

/**
 * Finishes a pull that passed the overscroll header or footer: the incoming list slides to the
 * top of the pager, and the current list and the header or footer between them move with it.
 */
public class SectionAnimator
{
	private static final int SNAP_DURATION = 400;

	public interface SectionChangedListener
	{
		/**
		 * Called when the incoming list has reached the top of the pager.
		 */
		void onSectionChanged(boolean scrolledDown);

		/**
		 * Called as the snap starts, before the pager changes its index.
		 */
		void onBeforeSectionChanged(boolean scrolledDown);

		/**
		 * Called each frame with how far the incoming list still is from its place: from about 0
		 * down to minus its height when scrolling down, up to plus its height when scrolling up.
		 */
		void onOffsetChanged(float offsetY);
	}

	private final OverscrollFooter overscrollFooter;
	private final OverscrollHeader overscrollHeader;
	private final SectionChangedListener sectionChangedListener;
	/**
	 * True from the start of a snap until its animation ends.
	 */
	private boolean isAnimatingToNextSection = false;

	public SectionAnimator(OverscrollFooter overscrollFooter, OverscrollHeader overscrollHeader, SectionChangedListener sectionChangedListener)
	{
		this.overscrollFooter = overscrollFooter;
		this.overscrollHeader = overscrollHeader;
		this.sectionChangedListener = sectionChangedListener;
	}

	public boolean isAnimatingToNextSection()
	{
		return isAnimatingToNextSection;
	}

	public void snapDownToNextSection(OverscrollListView centerView, OverscrollListView nextView)
	{
		snap(centerView, nextView, overscrollFooter, true);
	}

	public void snapUpToPrevSection(OverscrollListView centerView, OverscrollListView prevView)
	{
		snap(centerView, prevView, overscrollHeader, false);
	}

	private void snap(final View centerView, final View incomingView, final View gapView, final boolean scrolledDown)
	{
		isAnimatingToNextSection = true;
		// Called before anything moves, so the listener still sees the old layout.
		sectionChangedListener.onBeforeSectionChanged(scrolledDown);
		// The incoming list may have been hidden while off screen.
		incomingView.setVisibility(View.VISIBLE);

		// Starts from wherever the pull left the incoming list, so a longer pull leaves a shorter
		// distance to cover.
		ValueAnimator animator = ValueAnimator.ofFloat(incomingView.getY(), 0f).setDuration(SNAP_DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float y = (Float) animation.getAnimatedValue();
				incomingView.setY(y);
				if (scrolledDown)
				{
					// The footer sits between the bottom of the current list and the top of the
					// next one.
					gapView.setY(y - gapView.getHeight());
					// With a footer 100 high, a current list 800 high and y at 300, the footer
					// goes to 200 and the current list to -600.
					centerView.setY(y - gapView.getHeight() - centerView.getHeight());
					// With an incoming list 800 high and y at 300, the offset is -500.
					sectionChangedListener.onOffsetChanged(y - incomingView.getHeight());
				}
				else
				{
					// Going up the order is reversed: the incoming list, the header below it, then
					// the current list.
					gapView.setY(y + incomingView.getHeight());
					centerView.setY(y + incomingView.getHeight() + gapView.getHeight());
					sectionChangedListener.onOffsetChanged(y + incomingView.getHeight());
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				isAnimatingToNextSection = false;
				// The flag is cleared before the listener runs, so the listener can start another
				// snap.
				sectionChangedListener.onSectionChanged(scrolledDown);
			}
		});
		animator.start();
	}
}
