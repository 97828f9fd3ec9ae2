package com.calnoria.webviewpager.model;

/**
 * Supplies the article pages shown by the pager, by index.
 */
public interface ArticleViewPagerAdapter {

	int pageCount();

	ArticleViewPage getPage(int pageIndex);

}
