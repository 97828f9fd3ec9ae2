/*
 * Drop-down menu that lists a publication's issues by title and reports when the user switches to
 * another one. initWithPublication must run first: it stores the publication, builds one item per
 * issue, selects the given index and takes the header text and colour from that issue. A click
 * only records the chosen issue and the selected index at that moment; the change reaches
 * menuSectionChanged when the menu closes, and only if the selected index then differs from the
 * recorded one.
 */
package com.calnoria.core.pagescroller.multiple;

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
import com.calnoria.services.model.issue.IssueSummary;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

import java.util.ArrayList;
import java.util.List;

public class MultipleIssuePageScrollerDropDownMenu extends DropdownMenu implements PageScrollerDropDownMenu {

    private IssueSummary selectedIssueSummary;
    /**
     * Starts at 0 and is compared with the selected index when the menu closes.
     */
    int menuIndexAtClick;
    private Publication publication;
    private MenuSectionChanged menuSectionChanged;

    public interface MenuSectionChanged {
        void onSectionChanged(IssueSummary issueSummary, boolean closedToSameSection);
    }

    public MultipleIssuePageScrollerDropDownMenu(Context context) {
        super(context);
    }

    public MultipleIssuePageScrollerDropDownMenu(Context context, AttributeSet attrs) {
       super(context, attrs);
    }

    public MultipleIssuePageScrollerDropDownMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Left empty because this menu gets its header from initWithPublication instead.
     */
    @Override
    public void initMenuHeaderText(int position, Issue issue, IvyArticleViewPagerAdapter adapter) {
        // Don't do anything
    }

    @Override
    public void initDropDownMenu(Issue issue, int start, IvyArticleViewPagerAdapter adapter, ArticleViewPager articleViewPager) {

    }

    @Override
    public void initWithPublication(Publication publication, int selectedSectionIndex) {
        // selectedSectionIndex must be a valid index into the issue list, or the get calls below
        // throw.
        this.publication = publication;
        setMenuItems(createDropDownMenuItems(publication));
        setSelectedMenuIndex(selectedSectionIndex);
        setMenuEventListener(getMenuEventListener());
        setMenuItemClickListener(menuItemClickListener);
        setSelectedColor(publication.getIssues().get(selectedSectionIndex).getPrimaryColor());
        getHeaderTextView().setText(publication.getIssues().get(selectedSectionIndex).getTitle());
    }

    @Override
    public String getHeaderText() {
        return getHeaderTextView().getText().toString();
    }

    @Override
    public int getHeaderId() {
        return R.id.section_title;
    }

    @Override
    protected void createView() {
        LayoutInflater.from(getContext()).inflate(R.layout.pagescroller_dropdownmenu, this, true);
    }

    /**
     * Records the clicked issue without notifying anyone; the notification waits for the close.
     */
    private OnMenuItemClickListener menuItemClickListener = new OnMenuItemClickListener() {
        @Override
        public void onClick(DropDownMenuItem dropDownMenuItem) {
            selectedIssueSummary = getIssueForId(dropDownMenuItem.getId());
            menuIndexAtClick = getSelectedMenuIndex();
        }
    };

    private MenuEventListener getMenuEventListener() {
        return new MenuEventListener() {
            @Override
            public boolean onMenuShouldOpenListener() {
                return true;
            }

            @Override
            public void onMenuOpening() {
            }

            @Override
            public void onMenuOpened() {
            }

            @Override
            public void onMenuClosing() {
            }

            @Override
            public void onMenuClosed() {
                // menuSectionChanged must be set by now, or a real change throws a null-pointer
                // exception. Re-syncing menuIndexAtClick keeps a later close with no new choice
                // from reporting the same switch again, and an id with no matching issue reports
                // nothing.
                if (menuIndexAtClick != getSelectedMenuIndex() && selectedIssueSummary != null) {
                    menuIndexAtClick = getSelectedMenuIndex();
                    menuSectionChanged.onSectionChanged(selectedIssueSummary, false);
                }
            }
        };
    }

    public MenuSectionChanged getMenuSectionChanged() {
        return menuSectionChanged;
    }

    public void setMenuSectionChanged(MenuSectionChanged menuSectionChanged) {
        this.menuSectionChanged = menuSectionChanged;
    }

    /**
     * Linear search by id; returns null when no issue has that id.
     */
    private IssueSummary getIssueForId(String id) {
        for (IssueSummary issue: publication.getIssues()) {
            if (issue.getId().equals(id)) {
                return issue;
            }
        }
        return null;
    }

    private List<DropDownMenuItem> createDropDownMenuItems(Publication publication) {
        List<DropDownMenuItem> menuItems = new ArrayList<>();
        int i = 0;
        for (IssueSummary issue: publication.getIssues()) {
            // The third argument is the position, so item i matches issue i and the index passed
            // to initWithPublication.
            menuItems.add(new DropDownMenuItem(issue.getId(), issue.getTitle(), i));
            i++;
        }
        return menuItems;
    }
}
