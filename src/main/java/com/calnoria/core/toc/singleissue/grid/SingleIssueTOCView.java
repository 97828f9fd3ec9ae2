/*
 * Shows one issue's table of contents as a sectioned list with pinned section headers, with a
 * dropdown menu of sections and a back button above it. Each response passed to onIssueUpdated
 * whose hash differs from the last is stored. The view then hides the loading and error views and,
 * once the list has a width, either builds the adapter (first time) or replaces its section data.
 * Each section's articles are split into fixed-size chunks, mapped to cells and closed with a
 * padding cell. Header offset callbacks slide and fade the header, and section changes sync the
 * menu's text, selection and color. Most view changes are posted to one shared Handler queue.
 */
package com.calnoria.core.toc.singleissue.grid;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.google.common.collect.Lists;
import com.calnoria.core.R;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.common.views.PinnedHeaderListView;
import com.calnoria.core.dropdownmenu.DropDownMenuItem;
import com.calnoria.core.dropdownmenu.DropdownMenu;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleGroupListCell;
import com.calnoria.core.toc.singleissue.grid.cells.PaddingCell;
import com.calnoria.core.workarounds.WorkArounds;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.model.issue.IssueSection;
import com.calnoria.services.model.issue.IssueSectionItem;
import com.calnoria.services.model.issue.IssueSectionItemType;

import java.util.ArrayList;
import java.util.List;

import no.velmetia.overscroll.OverscrollListView;
import no.velmetia.overscroll.overscrolltranslator.SectionListFlipXTranslator;

public class SingleIssueTOCView extends RelativeLayout {

    public static final String ACTION_TAG = "article_group_view";
    /**
     * Passed as the duration to scrollToPositionWithBugWorkAround for both the menu-open redirect
     * and the deferred menu-item scroll.
     */
    private static final int LISTVIEW_AUTO_SCROLL_DURATION = 300;

    /**
     * Height of the spacer footer in dp; createSpacingView converts it to pixels by display
     * density, so at density 2.0 it becomes 10 px.
     */
    private static final int LISTVIEW_FOOTER_SIZE = 5; // dp

    /**
     * Chosen in the constructor from an integer resource by device class and handed to each data
     * mapper as its column count.
     */
    private final int numberOfArticlesInColumnView;
    /**
     * Keeps the dropdown's header text, selected index and color, plus currentSection, in step
     * with the pinned section. It is also called directly by updateDropdownMenu, so it needs a
     * built adapter and an index valid in getSectionData.
     */
    private final PinnedHeaderListView.SectionHeaderChangedListener sectionChangedListener = new PinnedHeaderListView.SectionHeaderChangedListener() {

        @Override
        public void onSectionChanged(int selectedSection) {
            dropDownMenu.getHeaderTextView().setText(adapter.getArticleGroupSection(selectedSection).getSectionName());
            dropDownMenu.setSelectedMenuIndex(selectedSection);
            dropDownMenu.setSelectedColor(adapter.getSectionData().get(selectedSection).getSectionColorString());
            showMenuTextAndBottomLine();
            currentSection = selectedSection;
        }
    };

    ArticleSummaryClickListener articleSummaryClickListener;
    private ArticleGroupViewDropdownMenu dropDownMenu;
    private View backButton;
    private View dropDownMenuArrow;
    private PinnedHeaderListView listView;
    private ArticleGroupViewListAdapter adapter;
    private View lastSectionFooterView;
    private View loadingContentView;
    private View errorView;
    /**
     * True only while the pinned header has a non-zero offset and the list is at neither end; a
     * menu tap then scrolls to the next section instead of opening the menu.
     */
    private boolean headerSectionIsChanging = false;
    private int currentSection;
    private OnErrorClickListener onErrorClickListener;
    /**
     * The last applied response; its hash lets identical updates be skipped, and getCurrentIssue
     * reads through it, so it must be set before any adapter work runs.
     */
    private IssueResponse currentIssueResponse;
    private View sectionBottomLine;
    /**
     * List position picked from the menu, or -1 when none; the scroll to it waits until
     * onMenuClosed.
     */
    private int listViewSelectCategory;
    private String articleId;

    /**
     * Bound to the looper of the thread that constructs the view; every handler.post below runs on
     * that queue in posting order.
     */
    Handler handler = new Handler();

    public SingleIssueTOCView(Activity context) {
        super(context);

        // Attaching to this layout lets the findViewById calls below resolve the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_articlegroupview, this, true);

        // The sizing footer must exist before findViews adds it, and it is added before
        // initListView adds the spacer, so the sizing footer sits above the spacer.
        createLastSectionFooterView();
        findViews();
        initListView();
        initErrorViewClickListener();
        if (TabletUtils.shouldUseTabletFeatures(context)) {
            numberOfArticlesInColumnView = context.getResources().getInteger(
                    R.integer.articlegroupview_num_columns_tablet);
        } else {
            numberOfArticlesInColumnView = context.getResources().getInteger(
                    R.integer.articlegroupview_num_columns_mobile);
        }
    }

    public ArticleGroupViewDropdownMenu getDropDownMenu() {
        return dropDownMenu;
    }

    private void initErrorViewClickListener() {
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the error view for the loading view before notifying the listener, if one
                // is set.
                errorView.setVisibility(INVISIBLE);
                loadingContentView.setVisibility(VISIBLE);
                if (onErrorClickListener != null) {
                    onErrorClickListener.onClicked();
                }
            }
        });
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addOnErrorClickListener(OnErrorClickListener errorClickListener) {
        this.onErrorClickListener = errorClickListener;
    }

    private void createLastSectionFooterView() {
        lastSectionFooterView = new View(getContext());
        // Setting even a null listener marks the view clickable, so taps on the blank footer are
        // consumed instead of reaching the list.
        lastSectionFooterView.setOnClickListener(null);

        // Starts at zero height; createListViewFooterPadding resizes it once content is built.
        setLastSectionFooterHeight(0);
    }

    /**
     * The layout params are built now but applied on the handler queue, after any pending posts
     * ahead of it.
     */
    private void setLastSectionFooterHeight(final int height) {
        final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);

        handler.post(new Runnable() {

            @Override
            public void run() {
                lastSectionFooterView.setLayoutParams(lp);
            }
        });
    }

    private void findViews() {
        dropDownMenu = (ArticleGroupViewDropdownMenu) findViewById(R.id.dropdownmenu);
        backButton = findViewById(R.id.dropdownmenu_appbar_backbutton);
        listView = (PinnedHeaderListView) findViewById(R.id.listView);
        listView.addFooterView(lastSectionFooterView);
        WorkArounds.kitKatRotationGlitch(listView);
        loadingContentView = findViewById(R.id.loading_content_view);
        errorView = findViewById(R.id.error_layout);
        sectionBottomLine = dropDownMenu.findViewById(R.id.section_bottomline);
        // Hidden until resetHeader or showMenuTextAndBottomLine brings it back.
        sectionBottomLine.setAlpha(0.0f);
        dropDownMenuArrow = dropDownMenu.findViewById(R.id.dropdownmenu_arrow_down);

    }

    private void initListView() {
        listView.addFooterView(createSpacingView(LISTVIEW_FOOTER_SIZE));
        listView.setOnTopPullListener(getOnTopPullListener());
        listView.setHeaderOffsetChangedListener(getHeaderOffsetChangedListener());
        listView.setSectionHeaderChangedListener(sectionChangedListener);
        listView.setOverscrollTranslator(new SectionListFlipXTranslator());
    }

    private OverscrollListView.OnTopPullListener getOnTopPullListener() {
        return new OverscrollListView.OnTopPullListener() {
            @Override
            public void onPull(float diff) {

                // Guards an empty list; the first visible row moves opposite the pull distance
                // while the header snaps back to rest.
                if (listView.getChildCount() != 0) {
                    listView.getChildAt(0).setTranslationY(-diff);
                }
                resetHeader();
            }
        };
    }

    private PinnedHeaderListView.HeaderOffsetChangedListener getHeaderOffsetChangedListener() {
        return new PinnedHeaderListView.HeaderOffsetChangedListener() {

            private final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

            @Override
            public void onOffsetChanged(float offset) {
                // Offsets only move the header when the list is mid-scroll; at either end the
                // header is restored.
                if (!listView.isScrolledToBottom() && !listView.isScrolledToTop()) {
                    if (offset != 0f) {
                        translateHeaderAndBackButton(offset);
                    } else if (shouldShowHeader()) {
                        resetHeader();
                    }
                } else {
                    resetHeader();
                }
                updateHeaderSectionIsChangingBoolean(offset);
            }

            private void updateHeaderSectionIsChangingBoolean(float offset) {
                if (offset != 0f && !listView.isScrolledToBottom() && !listView.isScrolledToTop()) {
                    headerSectionIsChanging = true;
                } else {
                    headerSectionIsChanging = false;
                }
            }

            private boolean shouldShowHeader() {
                return backButton.getY() != 0 || backButton.getAlpha() != 1;
            }

            private void translateHeaderAndBackButton(float offset) {
                final float absOffset = Math.abs(offset);
                // getHeight() / 2 is integer division done before widening, so a 113 px header
                // gives a threshold of 56.
                final float halfOfAppbarHeight = dropDownMenu.getHeight() / 2;
                final float offsetPercent = absOffset / dropDownMenu.getHeight();

                // With a 100 px header, offset -30 has abs 30 < 50 and takes the lower branch:
                // percent 0.3, alpha (0.5 - 0.3) * 2 = 0.4. Offset -70 takes the upper branch: Y =
                // 100 - 70 = 30 and alpha (0.7 - 0.5) * 2 = 0.4. Opacity falls to zero at half
                // height, then rises again.
                if (absOffset < halfOfAppbarHeight) {
                    translateWhenCloserToBottom(offset, offsetPercent);
                } else {
                    translateHeaderWhenCloserToTop(offset, offsetPercent);
                }
            }

            private void translateWhenCloserToBottom(float offset, float offsetPercent) {

                // Header and back button move by the raw offset while less than half the header
                // height has passed.
                backButton.setY(offset);
                dropDownMenu.setY(offset);
                float alpha = (0.5f - offsetPercent) * 2;
                setHeaderAlpha(alpha);
            }

            private void translateHeaderWhenCloserToTop(float offset, float offsetPercent) {
                backButton.setY(dropDownMenu.getHeight() + offset);
                dropDownMenu.setY(dropDownMenu.getHeight() + offset);
                // In the upper half the menu body is fully transparent, while the back button and
                // arrow fade back in.
                dropDownMenu.setAlpha(0f);
                float alpha = (offsetPercent - 0.5f) * 2;
                setHeaderAlpha(alpha);
            }

            // Alpha is set by seeking unstarted 0-to-1 animators to duration * alpha, so the views
            // take the interpolated value. AccelerateInterpolator's default curve squares the
            // fraction, so alpha 0.4 seeks to 2000 ms and yields opacity 0.16.
            private void setHeaderAlpha(float alpha) {
                final long duration = 5000;
                final ObjectAnimator back = ObjectAnimator.ofFloat(backButton, View.ALPHA, 0, 1).setDuration(duration);
                final ObjectAnimator arrow = ObjectAnimator.ofFloat(dropDownMenuArrow, View.ALPHA, 0, 1).setDuration(
                        duration);
                back.setInterpolator(accelerateInterpolator);
                arrow.setInterpolator(accelerateInterpolator);
                arrow.setCurrentPlayTime((long) (duration * alpha));
                back.setCurrentPlayTime((long) (duration * alpha));
            }
        };
    }

    /**
     * Restores rest position and full opacity for the back button, menu, arrow and bottom line. It
     * is called on top pulls, at list ends and after an offset returns to zero.
     */
    private void resetHeader() {
        backButton.setY(0);
        dropDownMenu.setY(0);
        dropDownMenu.setVisibility(VISIBLE);
        backButton.setAlpha(1f);
        dropDownMenu.setAlpha(1f);
        dropDownMenuArrow.setAlpha(1f);
        sectionBottomLine.setAlpha(1f);
        showMenuTextAndBottomLine();
    }

    private void showMenuTextAndBottomLine() {
        // Only acts when the header text is exactly transparent, so a partly faded text is left as
        // it is.
        if (dropDownMenu.getHeaderTextView().getAlpha() == 0f) {
            dropDownMenu.getHeaderTextView().setAlpha(1f);
            sectionBottomLine.setAlpha(1f);
        }
    }

    /**
     * Posted, so the loading view hides in order after any earlier posted changes.
     */
    public void onIssueFetchRemoteStop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingContentView.setVisibility(GONE);
            }
        });
    }

    public void onIssueUpdated(IssueResponse issueResponse) {
        // A response whose hash matches the current one is ignored; the incoming hash must be
        // non-null, since equals is called on it.
        if (currentIssueResponse == null || !issueResponse.getHash().equals(currentIssueResponse.getHash())) {
            currentIssueResponse = issueResponse;
            hideLoadingAndErrorViews();
            initListViewAdapter();
        }
    }

    /**
     * Needs a built adapter; the article's row is placed one appbar height below the top so the
     * header does not cover it.
     */
    public void scrollToArticle(final String articleId) {
        int pos = adapter.getPositionForArticle(articleId);

        listView.setSelectionFromTop(pos, (int) getResources().getDimension(R.dimen.appbar_height));
    }

    private void initListViewAdapter() {
        // The mapper needs the list width, which is 0 before layout. Otherwise the build waits for
        // the next layout callback, and the listener removes itself first so it fires once.
        if (listViewIsLayedOut()) {
            createArticleViewListAdapter();
        } else {
            listView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {

                    listView.removeOnLayoutChangeListener(this);
                    createArticleViewListAdapter();
                }
            });
        }
    }

    private boolean listViewIsLayedOut() {
        return listView.getWidth() > 0;
    }

    private void hideLoadingAndErrorViews() {

        handler.post(new Runnable() {

            @Override
            public void run() {
                errorView.setVisibility(GONE);
                loadingContentView.setVisibility(GONE);
            }
        });
    }

    /**
     * If the issue has no sections, nothing is built and the adapter stays null, so onIssueError
     * can still show the error view.
     */
    private void createArticleViewListAdapter() {
        ArticleGroupListViewItemDataMapper articleGroupListViewItemDataMapper = new ArticleGroupListViewItemDataMapper(
                getContext(), getCurrentIssue(), numberOfArticlesInColumnView, listView.getWidth(), 0);

        if (getCurrentIssue().getSections() != null) {

            createAdapterWithSeveralSections(articleGroupListViewItemDataMapper);

            // Runs after the adapter is filled, since the padding depends on the last section's
            // height.
            createListViewFooterPadding();
        }

    }

    private void createAdapterWithSeveralSections(ArticleGroupListViewItemDataMapper articleGroupListViewItemDataMapper) {
        // The first response creates and attaches an adapter; later ones rebuild all sections and
        // swap them into the same adapter.
        if (listViewIsEmpty()) {
            createAdapterWhenListIsEmpty(articleGroupListViewItemDataMapper);
        } else {
            updateListAdapter(articleGroupListViewItemDataMapper);
        }
    }

    private void updateListAdapter(
            ArticleGroupListViewItemDataMapper articleGroupListViewItemDataMapper) {
        // All new sections are built before the adapter is touched, so the swap is a single
        // clear-and-add followed by one posted notify.
        List<ArticleGroupSection> articleGroupSections = new ArrayList<>();
        for (IssueSection issueSection : getCurrentIssue().getSections()) {
            List<ArticleSummary> articleSummaries = createArticleSummarieListForSection(
                    issueSection.getItems(), getCurrentIssue().getArticles());
            articleGroupSections.add(updateAdapterWithSeveralSections(articleGroupListViewItemDataMapper, issueSection, articleSummaries));
        }
        updateAdapterWithSections(articleGroupSections);
        updateDropdownMenu(getCurrentIssue());
    }

    private Issue getCurrentIssue() {
        return currentIssueResponse.getIssue();
    }

    private void createAdapterWhenListIsEmpty(ArticleGroupListViewItemDataMapper articleGroupListViewItemDataMapper) {
        boolean firstSection = true;
        // The click listener is captured here, so setArticleSummaryClickListener must be called
        // before the first issue is built.
        adapter = new ArticleGroupViewListAdapter(getContext(), getClickListener());
        for (IssueSection issueSection : getCurrentIssue().getSections()) {
            List<ArticleSummary> articleSummaries = createArticleSummarieListForSection(
                    issueSection.getItems(), getCurrentIssue().getArticles());
            // firstSection is threaded through so only the first section with at least one chunk
            // posts setAdapter. If no section has articles, no setAdapter is posted.
            firstSection = addAdapterItemsForSection(articleGroupListViewItemDataMapper, issueSection, articleSummaries,
                    firstSection);
        }
    }

    private void updateAdapterWithSections(List<ArticleGroupSection> articleGroupSections) {
        // Section data is replaced synchronously while the notify is posted, so the list learns of
        // the change on the handler queue.
        adapter.getSectionData().clear();
        for (ArticleGroupSection newSection : articleGroupSections) {
            adapter.getSectionData().add(newSection);
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private boolean listViewIsEmpty() {
        return adapter == null;
    }

    private ArticleGroupSection updateAdapterWithSeveralSections(ArticleGroupListViewItemDataMapper articleGroupListViewItemDataMapper, IssueSection issueSection,
                                                                 List<ArticleSummary> articleSummaries)  {
        ArticleGroupSection section;
        section = new ArticleGroupSection(getContext(), issueSection != null ? issueSection.getTitle()
                : null, getSectionPrimaryColor(issueSection));

        // Lists.partition yields consecutive sublists with a shorter last one: 12 articles on a
        // phone give 5, 5 and 2. An empty list gives no chunks, leaving the section with only its
        // padding cell.
        List<List<ArticleSummary>> partitions = Lists.partition(articleSummaries,
                getPartitionSize());

        for (int i = 0; i < partitions.size(); i++) {
            mapArticleCells(articleGroupListViewItemDataMapper, section, partitions, i);

        }

        section.addItem(createSectionEndPadding());
        return section;
    }

    /**
     * Falls back to the default color string resource when the section has none.
     */
    private String getSectionPrimaryColor(IssueSection issueSection) {
        return issueSection.getPrimaryColor() != null ? issueSection.getPrimaryColor()
                : getContext().getResources().getString(R.string.default_primary_color);
    }

    private void mapArticleCells(ArticleGroupListViewItemDataMapper articleGroupListViewItemDataMapper, ArticleGroupSection section, List<List<ArticleSummary>> partitions, int i) {
        List<ArticleGroupListCell> articleCells;
        // The mapper receives true only for a section's first chunk; the branches differ in
        // nothing else.
        if (i == 0) {
            articleCells = articleGroupListViewItemDataMapper.map(
                    partitions.get(i), true,
                    TabletUtils.shouldUseTabletFeatures(getContext()));
        } else {
            articleCells = articleGroupListViewItemDataMapper.map(
                    partitions.get(i), false,
                    TabletUtils.shouldUseTabletFeatures(getContext()));
        }
        section.addItems(articleCells);
    }

    private boolean addAdapterItemsForSection(ArticleGroupListViewItemDataMapper articleGroupListViewItemDataMapper, IssueSection issueSection,
                                              List<ArticleSummary> articleSummaries, boolean firstSection) {

        ArticleGroupSection section;
        section = adapter.createSection(issueSection);

        List<List<ArticleSummary>> partitions = Lists.partition(articleSummaries,
                getPartitionSize());

        for (int i = 0; i < partitions.size(); i++) {
            mapArticleCells(articleGroupListViewItemDataMapper, section, partitions, i);
            // A post after each chunk makes the list fill progressively. The first post attaches
            // the adapter and builds the menu, and later ones notify.
            firstSection = postUpdatesToListView(firstSection);
        }

        section.addItem(createSectionEndPadding());

        return firstSection;
    }

    private int getPartitionSize() {
        // Articles per chunk: 8 with tablet features, 5 otherwise.
        return TabletUtils.shouldUseTabletFeatures(getContext()) ? 8 : 5;
    }

    private boolean postUpdatesToListView(boolean firstSection) {
        if (firstSection) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    // The dropdown is built only after the adapter is attached, since the section
                    // listener reads adapter data.
                    updateDropdownMenu(getCurrentIssue());
                }

            });
            firstSection = false;
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return firstSection;
    }

    /**
     * Rebuilds the menu items and listeners, then selects the list's current section and replays
     * the section-changed callback to sync header text and color.
     */
    private void updateDropdownMenu(final Issue issue) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                createDropDownMenu(issue);
                dropDownMenu.setSelectedMenuIndex(listView.getCurrentSection());
                sectionChangedListener.onSectionChanged(listView.getCurrentSection());
            }
        });
    }

    private void createListViewFooterPadding() {
        final int lastSectionHeight = adapter.getLastSectionHeight();
        final int listViewHeight = listView.getHeight();
        // For example, list height 1800, last section 900 and appbar 150 give a 750 px footer,
        // which lets the last section scroll up under the header. A zero or negative result sets
        // the footer to 0.
        final int calculatedPadding = listViewHeight - lastSectionHeight - dropDownMenu.getAppbarHeight();

        if (calculatedPadding > 0) {
            setLastSectionFooterHeight(calculatedPadding);

        } else {
            setLastSectionFooterHeight(0);
        }
    }

    private ArticleGroupListCell createSectionEndPadding() {
        return new PaddingCell();
    }

    /**
     * For each ARTICLE item, all articles are scanned, so the cost is items times articles. With
     * duplicate ids the last match wins. Unmatched ids are logged and dropped, and non-article
     * items are skipped.
     */
    private List<ArticleSummary> createArticleSummarieListForSection(List<IssueSectionItem> sectionItems, List<ArticleSummary> articles) {
        List<ArticleSummary> articleSummaries = new ArrayList<>();
        for (IssueSectionItem sectionItem : sectionItems) {
            if (sectionItem.getType() == IssueSectionItemType.ARTICLE) {
                ArticleSummary articleSummary = null;
                for (ArticleSummary newArticleSummary: articles) {
                    if (newArticleSummary.getArticleId().equals(sectionItem.getId())) {
                        articleSummary = newArticleSummary;
                    }
                }
                if (articleSummary != null) {
                    articleSummaries.add(articleSummary);

                } else {
                    Log.w("ArticleGroupListViewItemDataMapper", "Missing article '" + sectionItem.getId() + "'");
                }
            }
        }
        return articleSummaries;
    }

    private void createDropDownMenu(Issue issue) {
        List<IssueSection> sections = issue.getSections();
        if (sections != null) {
            List<DropDownMenuItem> dropDownMenuItems = createDropDownMenuItems(sections);
            dropDownMenu.setMenuItems(dropDownMenuItems);
            dropDownMenu.setMenuItemClickListener(getMenuItemClickListener());
            dropDownMenu.setMenuEventListener(getMenuEventListener());
        }
    }

    private DropdownMenu.OnMenuItemClickListener getMenuItemClickListener() {
        return new DropdownMenu.OnMenuItemClickListener() {

            @Override
            public void onClick(DropDownMenuItem item) {
                // Menu item ids are the section indexes written as strings by
                // createDropDownMenuItems and parsed back here.
                int sectionIndex = Integer.parseInt(item.getId());
                int sectionPosition = adapter.getPositionForSection(sectionIndex);
                listViewSelectCategory = sectionPosition;
                dropDownMenu.setSelectedColor(adapter.getSectionData().get(sectionIndex).getSectionColorString());
            }
        };
    }

    private DropdownMenu.MenuEventListener getMenuEventListener() {
        return new DropdownMenu.MenuEventListener() {

            @Override
            public boolean onMenuShouldOpenListener() {
                // While the header is mid-transition, a menu tap scrolls to the next section
                // instead of opening, clamped to the last one. With 4 sections, currentSection 1
                // goes to section 2, while 3 stays at min(3, 3) = 3.
                if (headerSectionIsChanging) {
                    final int sectionPosition = adapter.getPositionForSection(Math.min(adapter.getSectionCount() - 1,
                            currentSection + 1));
                    // The offset is -2 dp in pixels, truncated: -6 at density 3.0.
                    listView.scrollToPositionWithBugWorkAround(sectionPosition,
                            -(int) (2 * getResources().getDisplayMetrics().density),
                            LISTVIEW_AUTO_SCROLL_DURATION);
                    return false;
                }
                return true;

            }

            @Override
            public void onMenuOpening() {
                showMenuTextAndBottomLine();
            }

            @Override
            public void onMenuOpened() {
            }

            @Override
            public void onMenuClosing() {
                // Clears any pending selection as closing starts.
                listViewSelectCategory = -1;
            }

            @Override
            public void onMenuClosed() {
                // Scrolls only when a selection is pending, then clears it so the next close does
                // not repeat the scroll.
                if (listViewSelectCategory != -1) {
                    listView.scrollToPositionWithBugWorkAround(listViewSelectCategory,
                            -(int) (2 * getResources().getDisplayMetrics().density),
                            LISTVIEW_AUTO_SCROLL_DURATION);
                    listViewSelectCategory = -1;
                }
            }
        };
    }

    private List<DropDownMenuItem> createDropDownMenuItems(List<IssueSection> sections) {
        List<DropDownMenuItem> dropDownMenuItems = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            IssueSection section = sections.get(i);
            // The id is the index as a string, which the click listener parses back into a section
            // index.
            DropDownMenuItem item = new DropDownMenuItem(String.valueOf(i), section.getTitle(), i);
            dropDownMenuItems.add(item);
        }
        return dropDownMenuItems;
    }

    private View createSpacingView(int height) {
        // Converts dp to pixels by density and truncates toward zero.
        int viewHeight = (int) (height * getResources().getDisplayMetrics().density);
        View view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewHeight));
        return view;
    }

    private ArticleSummaryClickListener getClickListener() {
        return articleSummaryClickListener;
    }

    /**
     * Only reaches adapters created after this call.
     */
    public void setArticleSummaryClickListener(ArticleSummaryClickListener articleSummaryClickListener) {
        this.articleSummaryClickListener = articleSummaryClickListener;
    }

    public void onIssueError(String serviceError) {
        Log.e("SingleIssueTOCView", "onIssueError: " + serviceError);
        // The error view appears only when no adapter has been built; existing content stays on
        // screen. It is posted through View.post rather than the handler.
        if (listViewIsEmpty()) {
            post(new Runnable() {

                @Override
                public void run() {
                    errorView.setVisibility(VISIBLE);
                }
            });
        }
    }

    public boolean isMenuOpen() {
        return dropDownMenu.isMenuOpen();
    }

    public void closeMenu() {
        dropDownMenu.closeMenu();
    }

    public void hideListHeader() {
        listView.hideHeader();
    }

    public void showListHeader() {
        listView.showHeader();
    }

    /**
     * Invoked when the error view is tapped, after it has been replaced by the loading view.
     */
    public interface OnErrorClickListener {
        void onClicked();
    }
}
