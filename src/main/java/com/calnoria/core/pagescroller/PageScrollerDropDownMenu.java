/*
 * Declares the drop-down menu used by the page scroller. It is set up with the issue, selected
 * page, adapter and pager, derives its header text from a page index, and can be configured from a
 * publication and menu item ID.
 */
package com.calnoria.core.pagescroller;

import com.calnoria.services.model.Publication;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

public interface PageScrollerDropDownMenu {

	public void initDropDownMenu(Issue issue, int selectedPageIndex, IvyArticleViewPagerAdapter adapter,
			ArticleViewPager articleViewPager);

	public String getHeaderText();

	public void initMenuHeaderText(int pageIndex, Issue issue,
			IvyArticleViewPagerAdapter ivyArticleViewPagerAdapter);

	public String getSelectedColor();

	public void initWithPublication(Publication publication, int menuItemId);

}
