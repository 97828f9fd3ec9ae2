/*
 * Builds a pager whose pages are ScaleArticleView instances and whose stacking order is handled
 * here rather than by the ViewGroup. bringChildToFront moves a page to the end of the inherited
 * views array without changing the real child order. dispatchDraw then paints that array from
 * first to last, so the page moved last ends up on top.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ScaleArticleView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ScaleArticleViewPager extends ArticleViewPager {

    public ScaleArticleViewPager(Context context) {
        super(context);
    }

    public ScaleArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleArticleViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ArticleView createView() {
        return new ScaleArticleView(getContext());
    }

    @Override
    public void bringChildToFront(View child) {
        // Nothing happens if the child is already last. Otherwise views [A, B, C] with child A
        // becomes [B, C, A]. A child that is not in the array is still appended, so the array
        // grows by one.
        if (child != views[views.length - 1]) {
            List<ArticleView> viewsList = new LinkedList<>(Arrays.asList(views));
            viewsList.remove(child);
            viewsList.add(viewsList.size(), (ArticleView) child);
            views = viewsList.toArray(new ArticleView[viewsList.size()]);
            // Asks for a redraw so that dispatchDraw paints the new order.
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only the entries of views are drawn, in array order; the ViewGroup's own child list is
        // ignored.
        for (int i = 0; i < views.length; i++) {
            drawChild(canvas, views[i], getDrawingTime());
        }
    }
}
