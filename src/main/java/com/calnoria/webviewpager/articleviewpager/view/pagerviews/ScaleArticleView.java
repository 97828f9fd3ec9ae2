/*
 * Animates an article page by scaling and tilting the whole view while the neighbouring page
 * slides over it. Each animateTo call rebuilds the anims list from the anchor point, seeks the
 * animators to the drag progress in runAnims and returns where the adjacent page belongs. A
 * full-size shadow child darkens the receding page, and below KitKat the webview is repainted
 * every 500 ms during a drag.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.R;
import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;

import java.util.ArrayList;
import java.util.List;

public class ScaleArticleView extends ArticleView {

	private static final int REDRAW_WEBVIEW_INTERVALL = 500;
	private LinearInterpolator interpolator = new LinearInterpolator();
    
    private View shadow;
    
    boolean isRedrawing = false;
    
  /**
   * Repaints the webview and reposts itself while the parent reports a drag; isRedrawing stays
   * true meanwhile, so startRedrawingWebView cannot start a second loop.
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
    
	public ScaleArticleView(Context context) {
		super(context);
	}

	public ScaleArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScaleArticleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void init(ArticleWebViewClient webViewClient) {
	    super.init(webViewClient);
	    addShadow(getContext());
	}
	
	private void addShadow(Context context) {
		shadow = new View(context);
		shadow.setBackgroundResource(R.drawable.scale_shadow);
		addView(shadow, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		shadow.setVisibility(View.GONE);
		shadow.setLayerType(View.LAYER_TYPE_HARDWARE, null);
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
		// Pivot near the left edge and at mid-height, so the page shrinks toward that point.
		setPivotX(getWidth()*0.2f);
	    setPivotY(getHeight() / 2);
		for (ObjectAnimator anim : anims) {
			anim.setDuration(ANIM_DURATION);
			anim.setCurrentPlayTime((long) (ANIM_DURATION * progressPercent));
		}
	}
	
	@Override
	public float animateToLeft(float progressPercent, Interpolator interpolator, float leftAnchorPoint) {
		anims.clear();

		// Anchor 0 means this page stays and recedes: it scales to 0.9 and tilts to 5 degrees and
		// back while its shadow fades in. Otherwise it sits full size at the anchor, in front.
		if (leftAnchorPoint == 0) {
			anims.add(ObjectAnimator.ofFloat(this, ROTATION_Y, 0, 5, 0));
			anims.add(ObjectAnimator.ofFloat(this, SCALE_X, 1.0f, 0.9f));
			anims.add(ObjectAnimator.ofFloat(this, SCALE_Y, 1.0f, 0.9f));
			anims.get(0).setInterpolator(new DecelerateInterpolator(0.75f));
			anims.add(ObjectAnimator.ofFloat(shadow, ALPHA, 0, 1));
			showShadow();
		} else {
			startRedrawingWebView();
			setX(leftAnchorPoint);
			setScaleX(1.0f);
			setScaleY(1.0f);
			hideShadow();
			bringToFront();
		}
		
	    runAnims(progressPercent, this.interpolator);
	    ensureWebViewVisibility();
		
		// Where the incoming page goes: width 800 and progress 0.25 give 600, reaching 0 at
		// progress 1.
		return (1.0f - progressPercent) * getWidth();
	}

	@Override
	public float animateToRight(float progressPercent, Interpolator interpolator, float rightAnchorPoint) {
		anims.clear();

		// Anchor equal to the width means this page slides in linearly from x = width to 0 on top.
		// Otherwise it lies underneath and grows back from 0.9 to 1 as its shadow fades.
		if (rightAnchorPoint == getWidth()) {
			anims.add(ObjectAnimator.ofFloat(this, "x", getWidth(), 0));
			anims.get(0).setInterpolator(new LinearInterpolator());
			setScaleX(1.0f);
			setScaleY(1.0f);
			hideShadow();
			bringToFront();
		} else {
			startRedrawingWebView();
			showShadow();
			anims.add(ObjectAnimator.ofFloat(this, ROTATION_Y, 0, 5, 0));
			anims.add(ObjectAnimator.ofFloat(this, SCALE_X, 0.9f, 1.0f));
			anims.add(ObjectAnimator.ofFloat(this, SCALE_Y, 0.9f, 1.0f));
			anims.add(ObjectAnimator.ofFloat(shadow, ALPHA, 1.0f, 0.0f));
			anims.get(0).setInterpolator(new DecelerateInterpolator(0.75f));
		}
		
		runAnims(progressPercent, interpolator);
		ensureWebViewVisibility();
		
		// When sliding with width 800 at progress 0.25, x is 600 and this returns -200.
		return getX() - getWidth();
	}

	private void hideShadow() {
		if (shadow.getVisibility() == View.VISIBLE) {
			shadow.setVisibility(View.GONE);
		}
	}

	private void showShadow() {
		if (shadow.getVisibility() != View.VISIBLE) {
			shadow.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void showWebView() {
		super.showWebView();
		// The 0, 5, 0 rotation is flat again only at full progress, so a page left mid-drag is
		// reset here.
		setRotationY(0);
	}
	
	@Override
	public void hideView() {
		super.hideView();
		setRotationY(0);
	}

	@Override
	protected float getAppbarHeight() {
		return getResources().getDimension(R.dimen.appbar_height);
	}
	
}
