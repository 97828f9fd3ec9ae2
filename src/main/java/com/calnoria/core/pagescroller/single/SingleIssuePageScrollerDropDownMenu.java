/*
 * Builds a section menu for one issue and keeps its header in step with the pager.
 * initDropDownMenu makes one item per section and wires a click to animate the ArticleViewPager to
 * the first article page of the chosen section, then sets the header for the starting page.
 * initMenuHeaderText finds the section whose items hold the current page's article, shows that
 * section's title and colour, and selects its menu row. The adapter maps between article ids and
 * page indexes in both directions.
 */
package com.calnoria.core.pagescroller.single;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.calnoria.core.R;
import com.calnoria.core.dropdownmenu.DropDownMenuItem;
import com.calnoria.core.dropdownmenu.DropdownMenu;
import com.calnoria.core.pagescroller.IvyArticleViewPagerAdapter;
import com.calnoria.core.pagescroller.PageScrollerDropDownMenu;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.model.issue.IssueSection;
import com.calnoria.services.model.issue.IssueSectionItem;
import com.calnoria.services.model.issue.IssueSectionItemType;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu of the single-issue page scroller. Its header shows the section of the current
 * page in the section's colour, and picking a section moves the pager to the section's first
 * page.
 */
public class SingleIssuePageScrollerDropDownMenu extends DropdownMenu implements PageScrollerDropDownMenu {

    public SingleIssuePageScrollerDropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createView() {
        LayoutInflater.from(getContext()).inflate(R.layout.pagescroller_dropdownmenu, this, true);
    }

    @Override
    protected int getHeaderId() {
        return R.id.section_title;
    }

    /**
     * An issue without sections gets no menu items, so the header does not open a menu.
     */
    @Override
    public void initDropDownMenu(final Issue issue, int selectedPageIndex, final IvyArticleViewPagerAdapter adapter,
                                 final ArticleViewPager articleViewPager) {
        if (issue.getSections() != null) {
            List<DropDownMenuItem> menuItems = new ArrayList<>();
            for (int i = 0; i < issue.getSections().size(); i++) {
                // The position i goes in both as text and as the last argument, which the click
                // handler reads back through getCategoryIndex to index issue.getSections(); the
                // third section gives "2" and 2.
                menuItems.add(new DropDownMenuItem(String.valueOf(i), issue.getSections().get(i).getTitle(), i));
            }
            setMenuItems(menuItems);
            setMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public void onClick(DropDownMenuItem menuItem) {
                    // The section list is read again at click time, so the index relies on the
                    // issue's sections being unchanged since the menu was built.
                    int pageIndex = getFirstPageIndexOfSection(issue.getSections().get(menuItem.getCategoryIndex()), adapter);
                    // A section without pages leaves the pager where it is.
                    if (pageIndex >= 0) {
                        articleViewPager.animateToPageIndex(pageIndex);
                    }
                }
            });
        }
        // Runs whether or not the issue has sections, because the header method falls back to the
        // single-article text by itself.
        initMenuHeaderText(selectedPageIndex, issue, adapter);
    }

    /**
     * Walks the section's items in order and takes the first article the adapter holds, skipping
     * items of other types and articles the adapter lacks. Returns -1 when none qualify, for
     * example in a section of only non-article items.
     */
    private int getFirstPageIndexOfSection(IssueSection section, IvyArticleViewPagerAdapter adapter) {
        for (IssueSectionItem item : section.getItems()) {
            if (item.getType() == IssueSectionItemType.ARTICLE && adapter.getArticleById(item.getId()) != null) {
                return adapter.getPageIndexByArticleId(item.getId());
            }
        }
        return -1;
    }

    /**
     * Without an issue (a single article) or without a section holding the page, the header shows
     * the single-article text in the default colour.
     */
    @Override
    public void initMenuHeaderText(int pageIndex, Issue issue, IvyArticleViewPagerAdapter adapter) {
        // These defaults stay when there is no issue, no section list, or no section holds the
        // page's article.
        String headerText = getResources().getString(R.string.articlepagescroller_single_article_header);
        String color = getResources().getString(R.string.default_primary_color);
        if (issue != null && issue.getSections() != null) {
            // The adapter must have a page at pageIndex; its article id is what ties the page to a
            // section.
            String articleId = adapter.getIVYArticleViewPage(pageIndex).getArticleId();
            for (int i = 0; i < issue.getSections().size(); i++) {
                IssueSection section = issue.getSections().get(i);
                if (containsArticle(section, articleId)) {
                    headerText = section.getTitle();
                    // A section without its own colour still sets its title but keeps the default
                    // primary colour.
                    if (section.getPrimaryColor() != null) {
                        color = section.getPrimaryColor();
                    }
                    // The loop stops at the first section holding the article, so an article
                    // listed in two sections shows the earlier one. When nothing matches, the
                    // selected index is not touched here.
                    setSelectedMenuIndex(i);
                    break;
                }
            }
        }
        getHeaderTextView().setText(headerText);
        setSelectedColor(color);
    }

    private boolean containsArticle(IssueSection section, String articleId) {
        for (IssueSectionItem item : section.getItems()) {
            if (item.getType() == IssueSectionItemType.ARTICLE && item.getId().equals(articleId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getHeaderText() {
        // Reads back whatever text initMenuHeaderText last put on the header view.
        return getHeaderTextView().getText().toString();
    }

    /**
     * A single issue has no publication menu.
     */
    @Override
    public void initWithPublication(Publication publication, int menuItemId) {
    }
}
