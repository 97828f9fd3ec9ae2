package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.calnoria.webviewpager.R;
import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.FoldArticleShadowController;

import java.util.ArrayList;

/**
 * Page view that splits the page into two half-width views which rotate about the y axis, each
 * drawing its half of the web view, to show a fold between articles.
 */
public class FoldArticleView extends ArticleView {

	private static final int ROTATING_VIEWS_CAMERA_DISTANCE = 60;
	
	private LeftFlipView leftFlipView;
	private RightFlipView rightFlipView;
	private float halfOfLayoutWidth;
	
	/** 
	 * Pivot point of the rotating views on the y axis, as a fraction (85%) of the height of the view.
	 * */
	private static final float PIVOT_Y = 0.85f;
	
	private ArrayList<ObjectAnimator> anims = new ArrayList<ObjectAnimator>();
	
	private FoldArticleShadowController shadowController;
	
	/** The camera distance of the rotating views. */
	private float cameraDistanceInDpi;
	private static final int REDRAW_IMAGES_INTERVALL = 500; // ~ 2 frames per second
	private Paint black = new Paint();
	private boolean redrawWebViewContinously;
	
	public FoldArticleView(Context context) {
		super(context);
	}

	public FoldArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FoldArticleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void init(ArticleWebViewClient webViewClient) {
		// Half of the screen width, not of this view, so the flip views and pivots assume the view
		// spans the full display width.
		halfOfLayoutWidth = getResources().getDisplayMetrics().widthPixels / 2.0f;
		black.setColor(Color.BLACK);
		// The half width must be set before super.init, because addViewsToLayout uses it for the
		// flip view layout params.
		super.init(webViewClient);
	}

	/**
	 * Overridden to add code that hides the rotating views.
	 * The rotating views are set visible in {@link #ensureFoldImagesVisibility()}.
	 */
	@Override
	void hideFoldViews() {
		if(leftFlipView.getVisibility() == View.VISIBLE) {
			leftFlipView.setVisibility(View.GONE);
			rightFlipView.setVisibility(View.GONE);
			
			// Also hide the shadows at the top and bottom
			shadowController.hideShadows();
		}
	}
	
	@Override
	public float animateToLeft(float progressPercent, Interpolator interpolator, float leftAnchorPoint) {
		// The left half is anchored first; the right half is placed after seeking, from the
		// rotated left half's bounds.
		leftFlipView.setX(leftAnchorPoint);
		ensureFoldImagesVisibility();
		setupPivotPoints();
		
		createAnimateToLeftList();
		seekProgress(progressPercent, interpolator);
		
		return bindEdgesAnimateToLeftAndGetRightEdge();
	}

	@Override
	public float animateToRight(float progressPercentage, Interpolator interpolator, float rightAnchorPoint) {
		// The anchor is the right edge of the right half, so the half width is subtracted to get
		// its x.
		rightFlipView.setX(rightAnchorPoint - halfOfLayoutWidth);
		ensureFoldImagesVisibility();
		setupPivotPoints();
		
		createAnimateToRightList();
		seekProgress(progressPercentage, interpolator);
		
		return bindEdgesAnimateToRighAndGetLeftEdge();
	}

	/**
	 * Makes the rotating views (left and right) visible.
	 * The rotating views are hidden in {@link #hideFoldViews()}.
	 */
	private void ensureFoldImagesVisibility() {
		if(leftFlipView.getVisibility() != View.VISIBLE) {
			
			leftFlipView.setVisibility(View.VISIBLE);
			rightFlipView.setVisibility(View.VISIBLE);
			
			// Also show the shadows at the top and bottom
			shadowController.showShadows();
			
			leftFlipView.invalidate();
			rightFlipView.invalidate();
		    
			// Moved far off to the side instead of hidden, like the web view below, so it can
			// still be drawn into the flip views.
			loadingArticleView.setX(2 * getHeight());
			redrawWebViewContinously = true;
			// For about 100 ms the flip views redraw every frame, so the first frames after
			// showing them are not stale.
			postDelayed(disableRedrawContinouslyRunnable, 100);
		}
		
		/*
		 * While the rotating views are shown, the webview is moved out of view
		 * instead of being hidden, so that it can still be drawn into the rotating views.
		 */
		if(webView.getX() == 0) {
			webView.setX(2 * getHeight());
		}
	}
	
	private float bindEdgesAnimateToRighAndGetLeftEdge() {
		Rect rightRect = new Rect();
		rightFlipView.getGlobalVisibleRect(rightRect);
		
		// Set the left view based on the position of the right view
		float mLeftSlideOutViewX = rightRect.left - (rightRect.right - rightRect.left);  
		
		leftFlipView.setX(mLeftSlideOutViewX + 1);
		leftFlipView.getGlobalVisibleRect(rightRect);
		
		shadowController.bindShadows(leftFlipView, rightFlipView, cameraDistanceInDpi);
		
		// The rect now holds the left view's bounds, so this returns the left edge of the left
		// half.
		return rightRect.left;
	}

	private float bindEdgesAnimateToLeftAndGetRightEdge() {
		Rect leftRect = new Rect();
		leftFlipView.getHitRect(leftRect);
		
		// Before the first layout the width is 0 and the hit rect is empty, so the right half
		// falls back to the screen middle.
		if(leftFlipView.getWidth() == 0) {
			rightFlipView.setX(halfOfLayoutWidth);
		} else {
			// Example: half width 540 and a rotated left half 300 wide ending at 300 put the right
			// half at 300 - 240 = 60.
			rightFlipView.setX(leftRect.right - (halfOfLayoutWidth - leftRect.width())); 
		}
		
		Rect rightRect = new Rect();
		rightFlipView.getGlobalVisibleRect(rightRect);
		shadowController.bindShadows(leftFlipView, rightFlipView, cameraDistanceInDpi);
		
		return rightRect.right;
	}
	
	private void seekProgress(float progressPercent, Interpolator interpolator) {
		for (ObjectAnimator animation : anims) {
			animation.setInterpolator(interpolator);
			// Progress runs from 0 to 1 and maps onto the 5000 ms duration of every animator, so
			// 0.5 seeks to 2500 ms.
			animation.setCurrentPlayTime((long) (ANIM_DURATION * progressPercent));
		}
	}

	private void createAnimateToLeftList() {
		anims.clear();
		
		// The halves turn in opposite directions around their outer pivots, 0 to 90 degrees, which
		// folds them shut.
		ObjectAnimator leftRot = ObjectAnimator.ofFloat(leftFlipView, "rotationY", 0.0f, 90f).setDuration(ANIM_DURATION); 
		ObjectAnimator rightRo = ObjectAnimator.ofFloat(rightFlipView, "rotationY", 0.0f, -90f).setDuration(ANIM_DURATION);
		
		anims.add(rightRo);
        anims.add(leftRot);
	}
	
	private void createAnimateToRightList() {
		anims.clear();
	
		ObjectAnimator leftRot = ObjectAnimator.ofFloat(leftFlipView, "rotationY", 90.f, 0f).setDuration(ANIM_DURATION); 
		ObjectAnimator rightRo = ObjectAnimator.ofFloat(rightFlipView, "rotationY", -90.f, 0f).setDuration(ANIM_DURATION);
		
		anims.add(rightRo);
		anims.add(leftRot);
	}

	private void setupPivotPoints() {
		leftFlipView.setPivotX(0);
		// Pivots sit on the outer edges of the halves: x 0 for the left half and the half width
		// for the right half.
		rightFlipView.setPivotX(halfOfLayoutWidth);
		
		leftFlipView.setPivotY(leftFlipView.getHeight() * PIVOT_Y);
		rightFlipView.setPivotY(rightFlipView.getHeight() * PIVOT_Y);
	}
	
	private Runnable disableRedrawContinouslyRunnable = new Runnable() {
		@Override
		public void run() {
			redrawWebViewContinously = false;
		}
	};
	
	@Override
	void createImageViews() {
		leftFlipView = new LeftFlipView(getContext());
		rightFlipView = new RightFlipView(getContext());
			
		leftFlipView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		rightFlipView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		// Scaling the camera distance with screen width keeps the perspective similar across
		// densities.
		cameraDistanceInDpi = getResources().getDisplayMetrics().widthPixels * ROTATING_VIEWS_CAMERA_DISTANCE;
		
		rightFlipView.setCameraDistance(cameraDistanceInDpi);
		leftFlipView.setCameraDistance(cameraDistanceInDpi);
	}

	@Override
	void addViewsToLayout() {
		if (areViewsInLayout()) {
		    RelativeLayout.LayoutParams fillParentMinusAppbar = new RelativeLayout.LayoutParams(
		                                                      LayoutParams.MATCH_PARENT,
		                                                      LayoutParams.MATCH_PARENT);
		    
		    addView(webView, fillParentMinusAppbar);
		    
		    // The same params object was already passed for the web view, so this margin may apply
		    // to both views.
		    fillParentMinusAppbar.setMargins(0, (int)appbarHeight, 0, 0);
		    addView(loadingArticleView, fillParentMinusAppbar);
		    
		    RelativeLayout.LayoutParams halfWidth = new RelativeLayout.LayoutParams((int)halfOfLayoutWidth, LayoutParams.MATCH_PARENT);
			// The right half is added first so the left half draws on top of it where they
			// overlap.
			addView(rightFlipView, halfWidth);
		    addView(leftFlipView, halfWidth);
		    
		    shadowController = new FoldArticleShadowController();
		    shadowController.addShadows(this, halfOfLayoutWidth);
		}
	}

	private void drawLoadingArticle(Canvas canvas) {
		if (loadingArticleView.shouldBeDrawn()) {
			canvas.translate(0, webView.getScrollY());
			loadingArticleView.drawSnapshotVersion(canvas);
		}
	}

	private void drawViewsToFoldImage(Canvas canvas, View caller) {
		// The web view is skipped only while the loading article is shown and not fading in.
		if ((loadingArticleView.shouldBeDrawn() && loadingArticleView.isFadeInProgress()) || !loadingArticleView.shouldBeDrawn()) {
			webView.draw(canvas);
		}
		
		/*
		 * Translate back by the webview scroll before drawing the appbar area
		 * and the loading webpage.
		 */
		canvas.translate(0, webView.getScrollY());
		
		/*
		 * Draw a black rectangle where the appbar normally is.
		 */
		canvas.drawRect(0, -appbarHeight - webView.getScrollY(), getWidth(), -webView.getScrollY(), black);
		
		drawLoadingArticle(canvas);
	}
	
	private void invalidateImage(View caller) {
		// Offline pages are drawn once and never scheduled for a redraw.
		if(!isWebpageOffline) {
			if(shouldRedrawContinously()) {
				caller.invalidate();
			} else {
				// Otherwise the flip view refreshes at about 2 frames per second to follow web
				// view changes.
				caller.postInvalidateDelayed(REDRAW_IMAGES_INTERVALL);
			}
		}
	}
	
	private boolean shouldRedrawContinously() {
		/*
		 * We redraw continously when:
		 * 
		 * 1) The webview needs a continous update animation.
		 * 
		 * 2) The fade in of the loading article is in progress while dragging.
		 *    
		 * 3) The loading article is to be drawn.
		 *    
		 * 4) The flag for redrawing continously is set and the rotation of the left
		 *    view is past 60 degrees.
		 */

		return webView.needsContinouslUpdateAnimation()
					|| (loadingArticleView.isFadeInProgress() && parentPageController.isDragInProgress())
					|| loadingArticleView.shouldBeDrawn()
					|| (redrawWebViewContinously && leftFlipView.getRotationY() > 60);
	}
	
	private class LeftFlipView extends View {

		public LeftFlipView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Shifts by the web view scroll and down by the appbar height, so the web content
			// appears below the black appbar area.
			canvas.translate(-webView.getScrollX(), -webView.getScrollY() + appbarHeight);
				
			drawViewsToFoldImage(canvas, this);
			invalidateImage(this);
		}
		
	}
	
	private class RightFlipView extends View {

		public RightFlipView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Also shifts left by half the width, so this view shows the right half of the page.
			canvas.translate(-halfOfLayoutWidth - webView.getScrollX(), -webView.getScrollY() + appbarHeight);
				
			drawViewsToFoldImage(canvas, this);
			invalidateImage(this);
		}
		
	}

	@Override
	protected float getAppbarHeight() {
		return getResources().getDimension(R.dimen.appbar_height);
	}

	@Override
	public void updateWebViewContinously(long timeInMillis) {
		webView.updateContinouslyForPeriod(timeInMillis);
	}
}
