package com.calnoria.webviewpager.articleviewpager;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.calnoria.utils.FrameRateCounter;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;

/**
 * Receives touch events and carries out page drags and auto snap back
 * animations.
 */

public class PageScroller {

	private float snapBackAnimationX;

	float touchDownX;

	private float previousTouchX;

	private float totalOffsetX;

	private boolean isSwipingToLeft;

	Interpolator accelereInterpolator = new AccelerateInterpolator(1.05f);

	Interpolator decelerateInterpolator = new DecelerateInterpolator(1.05f);

	Interpolator linearInterpolator = new LinearInterpolator();

	// set after calculating the snapAnimation
	int targetSelectedPageIndex;

	int startIndex = -1;

	// cached views of this animation. Set from the pager in
	// selectCorrectViews
	ArticleView nextPageToLeft;
	ArticleView nextPageToRight;
	ArticleView selectedPageAtCenterView;

	private ValueAnimator snapBackAnimation;

	private float snapBackSpeed;

	/**
	 * Amount of slack compared to the finger movement when user drags the
	 * page. 1 is same pace with finger. 0 is no movement at all. 2 means page
	 * moves double as much as the finger does.
	 */
	float touchDragSpeed;

	private AnimateToPageHelper pageScrollerAnimateToPageHelper;

	private boolean isDragInProgress;

	ArticleViewPager controller;

	private static final float MAX_SEEK_PERCENT = 0.9975f;

	/**
	 * Keeps the pager reference for calling relative pages, the same pager
	 * that creates this instance must be passed
	 * 
	 * @param pager
	 */
	public PageScroller(final ArticleViewPager pager, final float snapBackSpeed, final float touchDragSpeed) {
		controller = pager;
		this.pageScrollerAnimateToPageHelper = new AnimateToPageHelper(this, controller);
		this.snapBackSpeed = snapBackSpeed;
		this.touchDragSpeed = touchDragSpeed;
	}

	public void setTouchDragSpeed(final float touchDragSpeed) {
		this.touchDragSpeed = touchDragSpeed;
	}

	/**
	 * Handles touch events
	 * 
	 * @param event
	 */
	public void onTouchEvent(final MotionEvent event) {
		// Touches are ignored entirely while a programmatic page animation runs.
		if (!pageScrollerAnimateToPageHelper.isAnimatingToPage())
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchUp();
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(event);
				break;
			}
	}

	private void touchUp() {
		isDragInProgress = false;
		snapBackAnimateToPosition();
		callbackToOffsetChangedListenerRelase();
	}

	private void touchMove(final MotionEvent event) {
		// Positive offset means the finger moved left of the touch-down point. Beyond the first or
		// last page the drag is damped to 0.7 of the finger movement.
		this.totalOffsetX = ((touchDownX - event.getX())) * getTouchSlackWhenOutsideBounds();
		determineSwipeDirection(event);
		seekAnimation();
	}

	void callbackToOffsetChangedListener(final float offsetAmount) {
		if (isScrolldOutsideLeftBounds())
			controller.notifyOverscrollListeners(offsetAmount, 0);
		if (isScrolldOutsideRightBounds())
			controller.notifyOverscrollListeners(0, offsetAmount);
	}

	private void callbackToOffsetChangedListenerRelase() {
		if (isScrolldOutsideLeftBounds())
			controller.notifyOverscrollListenersRelease(true);
		if (isScrolldOutsideRightBounds())
			controller.notifyOverscrollListenersRelease(false);
	}

	private void touchDown(final MotionEvent event) {
		// The index is recorded after any running snap is cancelled, so changePage can compare
		// against the index from the drag that started that snap.
		isDragInProgress = true;
		// Cancelling first finishes any snap in progress, so views picked next match the committed
		// page.
		changePage(); // cancel all ongoing swipe animations
		this.startIndex = controller.getSelectedPageIndex();
		this.touchDownX = event.getX();
		this.previousTouchX = event.getX();
		selectCorrectViews();
	}

	private void snapBackAnimateToPosition() {
		if (isScrolldOutsideLeftBounds()) {
			snapBackToCenterAnim();
		} else if (isScrolldOutsideRightBounds()) {
			snapBackToCenterAnim();
		} else if (isLeftOffset() && !isSwipingToLeft) {
			snapBackToCenterAnim();
		} else if (isLeftOffset()) {
			snapTopLeftAnim();
		} else if (!isLeftOffset() && isSwipingToLeft) {
			snapBackToCenterAnim();
		} else {
			snapTopRightAnim();
		}
	}

	private boolean isScrolldOutsideLeftBounds() {
		// True when dragging toward a previous page that does not exist, i.e. overscroll at the
		// start.
		return !isLeftOffset() && nextPageToRight == null;
	}

	private boolean isScrolldOutsideRightBounds() {
		// True when dragging toward a next page that does not exist, i.e. overscroll at the end.
		return isLeftOffset() && nextPageToLeft == null;
	}

	void snapTopLeftAnim() {
		targetSelectedPageIndex = controller.getNextPageIndex();
		snapBackToPoint(touchDownX - selectedPageAtCenterView.getWidth());
	}

	void snapTopRightAnim() {
		targetSelectedPageIndex = controller.getPrevPageIndex();
		snapBackToPoint(touchDownX + selectedPageAtCenterView.getWidth());
	}

	private void snapBackToCenterAnim() {
		targetSelectedPageIndex = controller.getSelectedPageIndex();
		snapBackToPoint(touchDownX);
	}

	private void seekAnimation() {
		if (isLeftOffset()) {
			seekToLeft(totalOffsetX);
		} else {
			seekToRight(totalOffsetX);
		}
	}

	private void determineSwipeDirection(final MotionEvent event) {
		if (previousTouchX != event.getX()) {
			isSwipingToLeft = isSwipingToLeftMove(event);
			previousTouchX = event.getX();
		}
	}

	private boolean isLeftOffset() {
		return totalOffsetX > 0;
	}

	private boolean isSwipingToLeftMove(final MotionEvent event) {
		return previousTouchX > event.getX();
	}

	/**
	 * default animate back to the middle after gesture ends
	 * 
	 * @param targetX
	 */
	void snapBackToPoint(final float targetX) {
		// Selects the target page before animating, so the pager index already reflects the
		// outcome while the snap runs.
		controller.selectPage(targetSelectedPageIndex);
		// Resets the frame timer so the first animation step does not include the time the finger
		// was down.
		FrameRateCounter.timeStep();
		calculateSnapbackStartX();
		this.snapBackAnimationX = calculateSnapbackStartX();
		// The animated values are unused; the animator serves only as a frame clock, and
		// changePage ends it long before 5 seconds once the target is reached.
		this.snapBackAnimation = ValueAnimator.ofFloat(0, 100).setDuration(5000);
		this.snapBackAnimation.removeAllListeners();
		this.snapBackAnimation.addUpdateListener(snapBackUpdateCallback(targetX));
		this.snapBackAnimation.start();
	}

	/**
	 * Callback for value animator that seeks the snap back animation of the
	 * view
	 * 
	 * @param targetX
	 */
	private ValueAnimator.AnimatorUpdateListener snapBackUpdateCallback(final float targetX) {
		return new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				final float timeSinceLastUpdate = FrameRateCounter.timeStep();
				snapBackAnimationX += getMoveAmount(targetX) * timeSinceLastUpdate;
				totalOffsetX = touchDownX - snapBackAnimationX;
				seekAnimation();
				checkIfSnapbackIsFinished(targetX);
			}
		};
	}

	/**
	 * Calculates the X that should be moved on a single snabback animation
	 * frame.
	 * 
	 * @param targetX
	 *            The x coordinate the snap back is done to
	 */
	private float getMoveAmount(final float targetX) {
		final float maxMove = selectedPageAtCenterView.getWidth()*0.5f;
		// Each step moves a share of the remaining distance, limited to half the page width,
		// scaled by elapsed time. With width 1000, distance 800 and speed 0.1 the step is 50 per
		// time unit.
		return (Math.max(-maxMove, Math.min(maxMove, targetX - snapBackAnimationX)) * snapBackSpeed);
	}

	/**
	 * Finish snap back if the snap back animation x is near the target position
	 * 
	 * @param targetX
	 */
	private void checkIfSnapbackIsFinished(final float targetX) {
		// A 2 pixel tolerance ends the snap, because the shrinking steps approach the target
		// without landing exactly on it.
		if (Math.abs(targetX - snapBackAnimationX) < 2) {
			changePage();
		}
	}

	/**
	 * Changes page if there is a running snap back animation that must be
	 * cancelled.
	 */
	private void changePage() {
		if (snapBackAnimation != null && snapBackAnimation.isRunning()) {
			snapBackAnimation.cancel();
			// revert page
			controller.centerSelectedViewHideOthers();
			controller.notifyOnPageChangedListeners();
			// Displayed listeners are notified only when the snap ended on a different page than
			// the drag started on.
			if (startIndex != controller.getSelectedPageIndex())
				controller.notifyOnPageDisplayedListeners();
		}
	}

	/**
	 * Set the views that take part in the swipe animation from the main pager
	 * controller
	 */
	void selectCorrectViews() {
		selectedPageAtCenterView = controller.getSelectedPageView();
		nextPageToLeft = controller.getNextPageToLeftView();
		nextPageToRight = controller.getNextPageToRightView();
	}

	/**
	 * Move left half of the swipe animation
	 * 
	 * @param totalOffsetX
	 */
	void seekToLeft(final float totalOffsetX) {
		// Capped below 1 so the centre page is never fully moved off at full seek.
		float seekPercent = Math.min(MAX_SEEK_PERCENT, totalOffsetX / controller.getWidth());
		selectedPageAtCenterView.setX(0);
		if (nextPageToRight != null)
			nextPageToRight.hideView();
		final float centerViewRightX = selectedPageAtCenterView.animateToLeft(seekPercent, linearInterpolator, 0);
		if (nextPageToLeft != null) {
			nextPageToLeft.setX(0);
			nextPageToLeft.animateToLeft(1.0f - seekPercent, decelerateInterpolator, centerViewRightX);
		} else{
			callbackToOffsetChangedListener(centerViewRightX);
		}
	}

	/**
	 * Move right half of the swipe animation
	 * 
	 * @param totalOffsetX
	 */
	void seekToRight(final float totalOffsetX) {
		float seekPercent = Math.min(MAX_SEEK_PERCENT, -totalOffsetX / controller.getWidth());
		selectedPageAtCenterView.setX(0);
		if (nextPageToLeft != null)
			nextPageToLeft.hideView();
		final float centerViewLeftX = selectedPageAtCenterView.animateToRight(1.0f - seekPercent, linearInterpolator, selectedPageAtCenterView.getWidth());
		if (nextPageToRight != null) {
			nextPageToRight.setX(0);
			nextPageToRight.animateToRight(seekPercent, accelereInterpolator, centerViewLeftX);
		} else{
			callbackToOffsetChangedListener(centerViewLeftX);
		}
	}

	/**
	 * @return True if the pager is currently doing the snap animation due to
	 *         user left touch.
	 */
	public boolean isSnapAnimatingToPage() {
		return snapBackAnimation == null ? false : snapBackAnimation.isRunning();
	}
	
	public boolean isDragInProgress(){
		return isDragInProgress;
	}

	public void animateToPageIndex(final int pageIndex) {
		pageScrollerAnimateToPageHelper.animateToPageIndex(pageIndex);
	}
	
	private float getTouchSlackWhenOutsideBounds(){
		return isScrolldOutsideRightBounds() || isScrolldOutsideLeftBounds() ? 0.7f : touchDragSpeed;
	}
	
	private float calculateSnapbackStartX(){
		// Converts the damped finger position back to the page's real position. With touch down
		// 500, last touch 300 and slack 0.7 this is 300 - (140 - 200) = 360.
		return previousTouchX - (((touchDownX - previousTouchX)*getTouchSlackWhenOutsideBounds()) - (touchDownX - previousTouchX)); 
	}
}
