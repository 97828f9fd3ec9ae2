/*
 * Variant of ArticleViewPager whose page views are FlipArticleView instances. All paging,
 * recycling and touch handling stay in the base class, which calls createView for each new view
 * slot.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.FlipArticleView;

public class FlipSidesArticleViewPager extends ArticleViewPager {

  public FlipSidesArticleViewPager(Context context) {
    super(context);
  }

  public FlipSidesArticleViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FlipSidesArticleViewPager(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Called by the base class for each empty slot when a larger page count grows the view array.
   */
  @Override
  protected ArticleView createView() {
    return new FlipArticleView(getContext());
  }

}
