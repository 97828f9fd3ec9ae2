/*
 * Sets up a pager whose pages are TabletFlipArticleView instances, paged by a PageScrollerTablet
 * kept in a field. The scroller is made in getPageScroller. Each layout that has children then
 * resets the scroller's drag speed to pager width divided by first-page width, so a page narrower
 * than the pager drags proportionally faster.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnoria.webviewpager.articleviewpager.PageScroller;
import com.calnoria.webviewpager.articleviewpager.PageScrollerTablet;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.TabletFlipArticleView;

public class TabletFlipSidesArticleViewPager extends ArticleViewPager {

    /**
     * Written by getPageScroller; onLayout depends on it being set before a layout with children.
     */
    private PageScrollerTablet pageScrollerTablet;

    public TabletFlipSidesArticleViewPager(Context context) {
        super(context);
    }

    public TabletFlipSidesArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabletFlipSidesArticleViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected PageScroller getPageScroller() {
        // Replaces the stored scroller on every call; the most recent one receives later
        // drag-speed updates.
        pageScrollerTablet = new PageScrollerTablet(this, getPageScrollerSpeed(), getTouchScrollSpeed());
        return pageScrollerTablet;
    }

    @Override
    protected ArticleView createView() {
        return new TabletFlipArticleView(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Example: an 800 px pager showing a 400 px page yields 2.0. An equal width yields 1.0.
        if (getChildCount() > 0) {
            pageScrollerTablet.setTouchDragSpeed((float) getWidth() / getChildAt(0).getWidth());
        }
    }

}
