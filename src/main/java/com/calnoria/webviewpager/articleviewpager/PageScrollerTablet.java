/*
 * Turns a horizontal drag into placements of the centred page and its two neighbour pages on a
 * tablet pager, using the drag as a fraction of the pager width and the base class's animate
 * calls. The snap methods take the target page index from the controller, then snap back to a
 * point one parent width beyond the touch-down position. The neighbour fields may start null and
 * can be filled during a seek, so later seeks animate them.
 */
package com.calnoria.webviewpager.articleviewpager;

import android.view.View;

import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

public class PageScrollerTablet extends PageScroller{
	
	/**
	 * Keeps the seek fraction below 1: a 2000px drag on a 1000px pager gives 2.0, which is capped
	 * to 0.9975.
	 */
	private final static float MAX_SEEK_PERCENT = 0.9975f;
	
	
	public PageScrollerTablet(ArticleViewPager controller , float snapBackSpeed , float touchDragSpeed) {
		super(controller, snapBackSpeed, touchDragSpeed);
	}
	
	@Override
	void snapTopLeftAnim(){
		targetSelectedPageIndex = controller.getNextPageIndex();
		snapBackToPoint(touchDownX - ((View)selectedPageAtCenterView.getParent()).getWidth());
	}
	
	@Override
	void snapTopRightAnim(){
		targetSelectedPageIndex = controller.getPrevPageIndex();
		snapBackToPoint(touchDownX + ((View)selectedPageAtCenterView.getParent()).getWidth());
	}

	@Override
	void seekToLeft(float totalOffsetX) {
		// For example, a 500px drag on a 1000px pager gives a fraction of 0.5.
		float seekPercent = Math.min(MAX_SEEK_PERCENT, totalOffsetX / controller.getWidth());
		selectedPageAtCenterView.setX(0);
		// X is reset first so each animation starts from the same origin, and the returned right
		// edge anchors the neighbour pages.
		float centerViewRightX = selectedPageAtCenterView.animateToLeft(seekPercent,linearInterpolator,0);
		
		if (nextPageToLeft != null) {
			nextPageToLeft.setX(0);
			nextPageToLeft.animateToLeft(1.0f - seekPercent, decelerateInterpolator, centerViewRightX);
		} else 
			callbackToOffsetChangedListener(centerViewRightX);
		
		if (nextPageToRight!=null){
			// Up to half-way, the right neighbour sits two widths behind the centre page's edge;
			// past half-way, it moves one width beyond that edge unless the selection is near the
			// end.
			if (seekPercent <= 0.5f)
				nextPageToRight.animateToLeft(1.0f - seekPercent, decelerateInterpolator, centerViewRightX - 2*nextPageToRight.getWidth());
			else{
				if (!isAtLastItem())
					nextPageToRight.animateToRight(1.0f - seekPercent, decelerateInterpolator, centerViewRightX + nextPageToRight.getWidth());
			}
		}else if (controller.getSelectedPageIndex() == 1 && controller.getChildCount()>2){
			// When the right neighbour is missing, index 2 is fetched once the second page is
			// selected.
			nextPageToRight =  controller.getViewForArticleIndex(2);
		}
	}
	
	private boolean isAtLastItem(){
		// True for the last two pages, such as indexes 8 and 9 of 10.
		return controller.getSelectedPageIndex() >= controller.getArticleViewPagerAdapter().pageCount() - 2;
	}
	
	private boolean isAtFirstItem(){
		// Since && binds tighter than ||, this means index 0, or index 1 while a drag is in
		// progress.
		return controller.getSelectedPageIndex() < 1 || controller.getSelectedPageIndex() == 1 && isDragInProgress();
	}

	@Override
	void seekToRight(float totalOffsetX) {
		// Rightward drags arrive as negative offsets, so the offset is negated to give a positive
		// fraction.
		float seekPercent = Math.min(MAX_SEEK_PERCENT, -totalOffsetX / controller.getWidth());
		selectedPageAtCenterView.setX(0);
		float centerViewLeftX = selectedPageAtCenterView.animateToRight(1.0f - seekPercent, linearInterpolator, selectedPageAtCenterView.getWidth());

		if (nextPageToRight != null)
			nextPageToRight.animateToRight(seekPercent, accelereInterpolator, centerViewLeftX);
		else 
			callbackToOffsetChangedListener(centerViewLeftX);
		
		if (nextPageToLeft!=null){
			// This reads as (past half-way and not at the first item) or at the last item.
			if (!(seekPercent <= 0.5f) && !isAtFirstItem() || isAtLastItem()){
				nextPageToLeft.animateToLeft(1.0f - seekPercent, decelerateInterpolator, selectedPageAtCenterView.getX() - 2*nextPageToLeft.getWidth());
			}else {
				nextPageToLeft.animateToRight(1.0f - seekPercent, decelerateInterpolator, selectedPageAtCenterView.getX() + nextPageToLeft.getWidth());
			}
		}else if (controller.getSelectedPageIndex() >= controller.getArticleViewPagerAdapter().pageCount() - 2 
				&& controller.getChildCount() > 2){
			// Mirrors the left-seek case: fetches the page just before the selection near the end.
			nextPageToLeft =  controller.getViewForArticleIndex(controller.getSelectedPageIndex() - 1);
		}
	}


}
