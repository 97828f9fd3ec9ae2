/*
 * Variant of ArticleViewPager whose page views are FoldArticleView instances. It also passes its
 * own speed values to the PageScroller that the base constructor builds.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.FoldArticleView;

public class FoldArticleViewPager extends ArticleViewPager {

  public FoldArticleViewPager(Context context) {
    super(context);
  }

  public FoldArticleViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FoldArticleViewPager(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected ArticleView createView() {
    return new FoldArticleView(getContext());
  }

  /**
   * Read once in the base constructor when the PageScroller is built, so changing it later has no
   * effect.
   */
  @Override
  protected float getPageScrollerSpeed() {
    return 12;
  }

  /**
   * Passed to PageScroller as the touch scroll speed, 1.3 against the base class's 1.0.
   */
  @Override
  protected float getTouchScrollSpeed() {
    return 1.3f;
  }
}
