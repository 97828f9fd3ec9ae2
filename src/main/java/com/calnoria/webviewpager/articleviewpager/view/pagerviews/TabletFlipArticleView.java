/*
 * Adds a small Y rotation to the sliding tablet page on KitKat and later, so a page leaving rest
 * turns like a card, reaching MAX_ROTATION degrees half the parent's width away.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calnoria.utils.SDKVersionHelper;

/**
 * Expands on {@link TabletArticleView} to add some rotation in the y axis to mimic a card
 * flip movement.
 */
public class TabletFlipArticleView extends TabletArticleView {

	private static final int MAX_ROTATION = 4;

	public TabletFlipArticleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TabletFlipArticleView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public TabletFlipArticleView(Context context) {
	    super(context);
	}

	@Override
	protected void applyExtraTranformation() {
		if(SDKVersionHelper.isKitkatSDKOrGreater()) {
			float halfParentWidth = ((View)getParent()).getWidth()/2f;
			// Positive when the page has moved left of its rest x.
			float distanceToCenter = paddingOnSides - getX();
			
			if(Math.abs(distanceToCenter) < paddingOnSides) {
				setRotationY(0);
			} else {
				// The padding is taken off the offset before scaling: with padding 0 and parent
				// width 800, x = -200 gives 0.5 and a rotation of -2 degrees around the right
				// edge.
				float distanceInPercent = calculateDistanceInPercent(halfParentWidth, distanceToCenter);
				if(distanceInPercent < 0) {
					setPivotX(0);
					setRotationY(Math.abs(distanceInPercent)*MAX_ROTATION);
				} else {
					setPivotX(getWidth());
					setRotationY(-(Math.abs(distanceInPercent)*MAX_ROTATION));
				}
			}
		}
	}
	
	/**
	 * Overridden to reset the rotation to 0 when the view is showing
	 * to make sure it has no orientation when showing.
	 */
	@Override
	public void showWebView() {
		super.showWebView();
		setRotationY(0);
	}
	
	@Override
	public void hideView() {
		super.hideView();
		
		// Before the first layout the width is 0, so the rotation is applied from the global
		// layout callback instead.
		if(getWidth() == 0) {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					applyExtraTranformation();
				}
			});
		} else {
			applyExtraTranformation();
		}
	}
	
	private float calculateDistanceInPercent(float halfParentWidth,
			float distanceToCenter) {
		return distanceToCenter > 0 ? distanceToCenter/halfParentWidth - paddingOnSides/halfParentWidth : 
			distanceToCenter/halfParentWidth + paddingOnSides/halfParentWidth; 
	}
	
}
