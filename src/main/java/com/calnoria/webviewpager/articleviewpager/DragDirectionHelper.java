/*
 * Tracks how far one touch gesture has moved on each axis so callers can decide, once movement
 * passes a threshold, whether the drag is vertical or horizontal and lock that choice. A gesture
 * starts with resetDistanceOnTouchDown, and calcDragDistance must follow on each move event.
 */
package com.calnoria.webviewpager.articleviewpager;

import android.view.MotionEvent;

public class DragDirectionHelper {

	private float xDistance;
	private float yDistance;
	private float lastX;
	private float lastY;
	private boolean isScrollLocked = false;
	private boolean isVerticalLocked = false;

	private static final int MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK = 24;
	private static final int MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK_APPBAR = 20;

	public void resetDistanceOnTouchDown(final MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			yDistance = xDistance = 0.0f;
			lastX = ev.getX();
			lastY = ev.getY();
			setScrollLocked(false);
		}
	}

	/**
	 * Absolute steps are summed, so back-and-forth motion accumulates: x going 100 to 110 and back
	 * to 100 gives xDistance 20, not 0.
	 */
	public void calcDragDistance(final MotionEvent ev) {
		final float curX = ev.getX();
		final float curY = ev.getY();
		xDistance += Math.abs(curX - lastX);
		yDistance += Math.abs(curY - lastY);
		lastX = curX;
		lastY = curY;
	}

	public boolean isScrollLocked() {
		return isScrollLocked;
	}

	public void setScrollLocked(final boolean isScrollLocked) {
		this.isScrollLocked = isScrollLocked;
	}

	/**
	 * Uses a lower threshold (20) than the other check (24), and returns false once the scroll is
	 * locked until the next down event resets it.
	 */
	public boolean isDraggedEnoughToDetermineDirectionForAppbar() {
		return (xDistance > MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK_APPBAR || yDistance > MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK_APPBAR) && !isScrollLocked();
	}

	public boolean isDraggedEnoughToDetermineDirection() {
		return (xDistance > MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK || yDistance > MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK) && !isScrollLocked();
	}

	/**
	 * Equal totals count as horizontal.
	 */
	public boolean isverticalSwipe() {
		return xDistance < yDistance;
	}

	public boolean isVerticalLocked() {
		return isVerticalLocked;
	}

	public void setVerticalLocked(boolean isVerticalLocked) {
		this.isVerticalLocked = isVerticalLocked;
	}

}
