/*
 * Moves a tablet article page sideways as a flat card between off-screen left, a rest position at
 * paddingOnSides and off-screen right. Each animateTo call either builds an x animator or places
 * the page at the anchor, then seeks it to the drag progress. It also updates a black overlay
 * whose opacity grows with distance from rest and calls the applyExtraTranformation hook. After
 * each layout the page places itself by comparing its article index with the parent's selected,
 * previous and next indexes.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.R;

import java.util.ArrayList;
import java.util.List;

public class TabletArticleView extends ArticleView {

	private LinearInterpolator interpolator = new LinearInterpolator();
    private static final int REDRAW_WEBVIEW_INTERVALL = 500;
    private static final float MAX_ALPHA = 0.3f;
    /**
     * Horizontal inset of the page, also used as its rest x; subclasses read it.
     */
    float paddingOnSides = 0.0f;
    
    private View shadow;
    
    boolean isRedrawing = false;
    
    /**
     * Repaints the webview every REDRAW_WEBVIEW_INTERVALL ms while a drag lasts; isRedrawing
     * blocks a second loop.
     */
    private Runnable invalidateRunnable = new Runnable() {
		@Override
		public void run() {
			webView.invalidate();
			if(parentPageController.isDragInProgress()) {
				webView.postDelayed(this, REDRAW_WEBVIEW_INTERVALL);
				isRedrawing = true;
			} else {
				isRedrawing = false;
			}
		}
    };

    List<ObjectAnimator> anims = new ArrayList<ObjectAnimator>();
    
	public TabletArticleView(Context context) {
		super(context);
	}

	public TabletArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabletArticleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    super.onLayout(changed, l, t, r, b);
	    setupViewsPosition();
	}
	
	@Override
	public float animateToLeft(float progressPercent, Interpolator interpolator, float leftAnchorPoint) {
		anims.clear();
		
		// Anchor 0 means this page slides out to the left, from rest to one width left of it;
		// otherwise it is the incoming page and is placed at the anchor.
		if(leftAnchorPoint == 0.0f) {
			anims.add(ObjectAnimator.ofFloat(this, "x", paddingOnSides, -getWidth() + paddingOnSides));
		} else {
			startRedrawingWebView();
			setX(leftAnchorPoint);
		}
        
        runAnims(progressPercent, this.interpolator);
        ensureWebViewVisibility();
        setShadowAlpha();
        applyExtraTranformation();

        // Right edge for the neighbour: width 800 at progress 0.25 gives x = -200 and returns 600.
        return getX() + getWidth();
	}

    @Override
	void ensureWebViewVisibility() {
		if(webView.getX() != paddingOnSides) {
			webView.setX(paddingOnSides);
		}
	}
    
    private void startRedrawingWebView() {
    	if(shouldInvalidate()) {
	    	post(invalidateRunnable);
  	    }

	}
    
    private boolean shouldInvalidate() {
		return !isRedrawing && !parentPageController.isSnapAnimatingToPage()
				// Not invalidated on KitKat and later
				&& !SDKVersionHelper.isKitkatSDKOrGreater();
	}
    
    private void runAnims(float progressPercent, Interpolator interpolator) {
	    setPivotY(getHeight() / 2);
	    for (ObjectAnimator anim : anims) {
			anim.setDuration(ANIM_DURATION);
			anim.setInterpolator(interpolator);
			anim.setCurrentPlayTime((long) (ANIM_DURATION * progressPercent));
		}
	}

	@Override
	public float animateToRight(float progressPercentage, Interpolator interpolator, float rightAnchorPoint) {
		anims.clear();
		
		// Anchor equal to the width means this page slides in from the right to rest; for example,
		// width 800 at progress 0.25 puts x at 600 and returns -200 for the left neighbour.
		if(rightAnchorPoint == getWidth()) {
			anims.add(ObjectAnimator.ofFloat(this, "x", getWidth() + paddingOnSides, paddingOnSides));
		} else {
			startRedrawingWebView();
			setX(rightAnchorPoint);
		}

        runAnims(progressPercentage, interpolator);
        ensureWebViewVisibility();
        setShadowAlpha();
        applyExtraTranformation();
        
		return getX() - getWidth();
	}

	/**
	 * Can be overriden by subclasses to apply some extra transformation
	 * such as a rotation or translation.
	 */
	protected void applyExtraTranformation() {
		
	}

	private void setShadowAlpha() {
		// Overlay opacity is 0.3 times the offset in page widths: 0 at rest, 0.15 half a width
		// away and 0.3 one width away.
		float distanceToCenterInPercent = Math.abs(getX() - paddingOnSides) / getWidth();
		shadow.setAlpha(MAX_ALPHA * distanceToCenterInPercent);
	}
	
	@Override
	public void showWebView() {
		// Sets the rest position directly without calling the superclass; the overlay alpha
		// becomes 0.
		setX(paddingOnSides);
		webView.setX(paddingOnSides);
		loadingArticleView.setX(0);
		updateWebViewContentHeightHack();
		setShadowAlpha();
	}
	
	@Override
	public void hideView() {
		// Without a parent controller the position is left unchanged.
		if (parentPageController != null) {
			// Place the previous article just left of the screen
			if (currentArticleIndex == parentPageController.getPrevPageIndex()
					&& currentArticleIndex != parentPageController.getSelectedPageIndex()) {
				setX(-getWidth() + paddingOnSides);
			}
			// Place the next article just right of the screen
			else if (currentArticleIndex == parentPageController.getNextPageIndex()
					&& currentArticleIndex != parentPageController.getSelectedPageIndex()) {
				setX(getWidth() + paddingOnSides);
			} else {
				hideViewOutsideScreen();
			}
		}
		
		setShadowAlpha();
	}

	private void hideViewOutsideScreen() {
		// Four parent widths away keeps pages other than the current one and its two neighbours
		// off-screen.
		setX(parentPageController.getWidth()*4);
	}

	@Override
	protected float getAppbarHeight() {
		return getResources().getDimension(R.dimen.appbar_height);
	}

	private void setupViewsPosition() {
		// Runs after every layout, so until a parent controller is attached the page keeps its
		// position.
		if(parentPageController == null) {
			return;
		}

		// Position the view depending on whether its article is the selected one
		if(currentArticleIndex == parentPageController.getSelectedPageIndex()) {
			showWebView();
		} else {
			hideView();
		}
	}

	@Override
	void createImageViews() {
		super.createImageViews();
	    shadow = new View(getContext());
		shadow.setBackgroundColor(Color.BLACK);
	    shadow.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	@Override
	void addViewsToLayout() {
		if (areViewsInLayout()) {
		    setPadding((int)paddingOnSides, 0, (int)paddingOnSides, 0);
		    addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		    addView(loadingArticleView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// The overlay is added after the webview and loading view, outside the areViewsInLayout
		// check, so it is drawn above them.
		addView(shadow, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
}
