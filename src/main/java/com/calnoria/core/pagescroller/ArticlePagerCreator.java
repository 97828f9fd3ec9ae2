/*
 * Builds the article view pager for a chosen visual style and sizes it for the app bar. Styles
 * whose content sits under the app bar get a top margin equal to the app bar height. Devices below
 * Jelly Bean always get the plain pager with that margin, whatever the style.
 */
package com.calnoria.core.pagescroller;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.FlipSidesArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.FoldArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.ScaleArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.TabletArticleViewPager;

public abstract class ArticlePagerCreator {

	public static ArticleViewPager createPager(PagerStyle pagerStyle, Context context) {
		ArticleViewPager articleViewPager;
		// The SDK check comes first, so the fold, flip, scale and tablet styles all fall back to
		// the plain pager with margin on older devices.
		if (!SDKVersionHelper.isJellyBeanSDKOrGreater() || pagerStyle == PagerStyle.FLAT) {
			articleViewPager = new ArticleViewPager(context);
			addMarginTop(articleViewPager, context);
		}

		else if (pagerStyle == PagerStyle.FOLD_VIEWS_IN_MIDDLE) {
			// The fold pager gets no top margin, unlike the flip, scale and flat pagers.
			articleViewPager = new FoldArticleViewPager(context);
		} else if (pagerStyle == PagerStyle.FLIP_ON_SIDES) {
			articleViewPager = new FlipSidesArticleViewPager(context);
			addMarginTop(articleViewPager, context);
		} else if (pagerStyle == PagerStyle.SCALE) {
			articleViewPager = new ScaleArticleViewPager(context);
			addMarginTop(articleViewPager, context);
		} else if (pagerStyle == PagerStyle.TABLET_FLAT) {
			// The tablet pager gets no margin and a black background.
			articleViewPager = new TabletArticleViewPager(context);
			articleViewPager.setBackgroundColor(Color.BLACK);
		} else {
			// Reached only for a null style, since every enum constant is handled above; this
			// pager gets no margin.
			articleViewPager = new ArticleViewPager(context);
		}
		return articleViewPager;
	}

	private static void addMarginTop(ArticleViewPager articleViewPager, Context context) {
		// Margin top is needed because the appbar is on top of the article
		// content.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// getDimension returns pixels as a float, and the cast truncates, so 56.7 becomes 56.
		int appbar_height = (int) context.getResources().getDimension(R.dimen.appbar_height);
		layoutParams.setMargins(0, appbar_height, 0, 0);
		articleViewPager.setLayoutParams(layoutParams);
	}

	public enum PagerStyle {
		FLIP_ON_SIDES, FOLD_VIEWS_IN_MIDDLE, FLAT, SCALE, TABLET_FLAT
	}

}
