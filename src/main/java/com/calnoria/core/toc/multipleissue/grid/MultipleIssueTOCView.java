/*
 * Shows a vertically paged table of contents where each page is one issue of a publication, with a
 * title header, an issue dropdown and a menu button laid over the pager. onPublicationUpdated
 * builds the dropdown and pager adapter and subscribes to the first issues; later onIssueUpdated
 * or onIssueError replaces each issue's loading adapter with an article grid or an error adapter.
 * Section changes reported by the pager update the header text and colors, the adapter on the
 * centre list, the subscriptions to the selected, next and previous issues, and the open/close
 * statistics events. The PublicationEventListener must be set before data arrives, since it is
 * called without null checks.
 */
package com.calnoria.core.toc.multipleissue.grid;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.common.collect.Lists;
import com.calnoria.core.R;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.common.views.IvyTextView;
import com.calnoria.core.dropdownmenu.DropDownMenuItem;
import com.calnoria.core.dropdownmenu.DropdownMenu;
import com.calnoria.core.toc.multipleissue.grid.MultipleIssueGridTOCAdapter.LoadingState;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupListViewItemDataMapper;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupSection;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupViewListBaseAdapter;
import com.calnoria.core.toc.singleissue.grid.ArticleSummaryClickListener;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleGroupListCell;
import com.calnoria.core.toc.singleissue.grid.cells.PaddingCell;
import com.calnoria.core.verticallistpagerview.ListviewPagerBaseAdapter;
import com.calnoria.core.verticallistpagerview.SectionAnimator;
import com.calnoria.core.verticallistpagerview.VerticalListViewPager;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.model.issue.IssueSection;
import com.calnoria.services.model.issue.IssueSectionItem;
import com.calnoria.services.model.issue.IssueSectionItemType;
import com.calnoria.services.model.issue.IssueSummary;

import java.util.ArrayList;
import java.util.List;

import no.velmetia.overscroll.OverscrollListView;

public class MultipleIssueTOCView extends RelativeLayout {

  /**
   * Value in dp; it is multiplied by display density wherever it is passed on, so at density 2.0
   * it becomes 148 pixels.
   */
  public static final int APPBAR_HEIGHT_FOR_LIST = 74;
  private View loadingView;
  private VerticalListViewPager verticalListViewPager;
  private Publication publication;
  private MultipleIssueGridTOCDropdownMenu dropdownMenu;
  private View sectionHeaderText;
  private View dropDownArrow;
  private View menuButton;
  private View errorView;
  /**
   * Article id held back by selectCorrectArticle when the target issue has no article grid adapter
   * yet; the one-argument selectCorrectArticle uses it after the next onIssueUpdated and then
   * clears it.
   */
  private String selectArticleWithIdOnUpdate;
  /**
   * Set only through setIndexInitializedListener; initAdapter calls it with the selected issue's
   * response when one exists.
   */
  VerticalListViewPager.IndexRefreshedListener indexRefreshedListener;
  /**
   * Kept in step by the attach and detach callbacks so onPublicationUpdated can choose between
   * posting at once and waiting for attachment.
   */
  private boolean isAttachedToWindow;

  /**
   * While the pager's top is pulled past the overscroll header, the section header is moved
   * sideways by its own width and the menu button and arrow fade out; when the pull falls back
   * below, both are restored.
   */
  private OverscrollListView.OnTopPullListener onTopPullListener = new OverscrollListView.OnTopPullListener() {

    @Override
    public void onPull(float deltaY) {

      // Pull distance beyond the overscroll header height, e.g. a 150 px pull with a 120 px
      // header, counts as pulled past and hides the controls.
      if (deltaY > verticalListViewPager.getOverscrollHeader().getHeight()) {

        // Use x coordinate (GONE/VISIBLE) to decide whether to animate on not
        // since visibility is updated asynchronously
        sectionHeaderText.setX(sectionHeaderText.getWidth());

        // if "appearing" animation is currently going on
        if (menuButton.getAlpha() == 1.0f) {
          // Exactly 1.0 marks the controls as fully shown; dropping the alpha just below 1.0 makes
          // later onPull calls in the same gesture skip this block, so the fade-out starts only
          // once.
          menuButton.setAlpha(00.99f);
          // animate if currently visible
          ObjectAnimator.ofFloat(menuButton, View.ALPHA, menuButton.getAlpha(), 0.0f)
              .setDuration(100)
              .start();
          ObjectAnimator.ofFloat(dropDownArrow, View.ALPHA, dropDownArrow.getAlpha(), 0.0f)
              .setDuration(100)
              .start();
        }
      } else if (sectionHeaderText.getX() != 0) {
        // A non-zero X marks the hidden state set above, so this branch runs once each time the
        // pull drops back under the threshold.
        sectionHeaderText.setX(0);

        // if "disappearing" animation is currently going on
        if (menuButton.getAlpha() != 1.0f) {
          // Any alpha below 1.0 means the controls are faded or fading; the button restarts from
          // 0.01 so the next check sees it as not yet shown.
          menuButton.setAlpha(00.01f);
          // animate if currently visible
          ObjectAnimator.ofFloat(menuButton, View.ALPHA, menuButton.getAlpha(), 1.0f)
              .setDuration(100)
              .start();
          // The arrow animates from its own current alpha, which is not reset first.
          ObjectAnimator.ofFloat(dropDownArrow, View.ALPHA, dropDownArrow.getAlpha(), 1.0f)
              .setDuration(100)
              .start();
        }
      }
    }
  };
  /**
   * Added to the pager in initPagerAdapter; it keeps the header, controls, centre list adapter,
   * subscriptions and statistics in step with the selected issue.
   */
  private SectionAnimator.SectionChangedListener sectionChanged =
      new SectionAnimator.SectionChangedListener() {

        @Override
        public void onSectionChanged(boolean scrolledDown) {
          // The header is refreshed first so title, bottom line and dropdown color match the new
          // selected index before the controls fade back in.
          initHeadertext();

          ObjectAnimator.ofFloat(menuButton, View.ALPHA, menuButton.getAlpha(), 1.0f)
              .setDuration(150)
              .start();
          ObjectAnimator.ofFloat(dropDownArrow, View.ALPHA, dropDownArrow.getAlpha(), 1.0f)
              .setDuration(150)
              .start();

          // Binds the selected issue's current adapter to the centre list and asks the listener to
          // download that issue.
          initAdapter();
          // Only after scrolling up, and only when an issue exists above the new one (previous
          // index 0 or more), is the list above moved to its last row.
          if (!scrolledDown && verticalListViewPager.getPrevIndex() >= 0) {
            scrollPreviousListToBottom();
          }

          // Non-forced refresh: keeps the selected, next and previous issues subscribed and
          // unsubscribes every other one.
          updateSubscriptionList(false);
          // Paired with logDidCloseTableOfContent in onBeforeSectionChanged, so each section
          // change logs a close and then an open.
          logDidOpenTableOfContent();
        }

        private void scrollPreviousListToBottom() {
          OverscrollListView oslv = verticalListViewPager.getPrevView();
          // Count minus one is the last row; with 12 rows this selects position 11.
          oslv.setSelection(oslv.getAdapter().getCount() - 1);
        }

        @Override
        public void onBeforeSectionChanged(boolean scrolledDown) {
          // When scrolling up, the header title and dropdown color switch to the previous issue
          // before the change completes; when scrolling down they wait for initHeadertext in
          // onSectionChanged.
          if (!scrolledDown) {
            IvyTextView sectionTitle = ((IvyTextView) sectionHeaderText.findViewById(R.id.section_title));
            sectionTitle.setText(publication.getIssues().get(verticalListViewPager.getPrevIndex()).getTitle());
            String newColor = publication.getIssues().get(verticalListViewPager.getPrevIndex()).getPrimaryColor();
            dropdownMenu.setSelectedColor(newColor);
          }

          // The 150 ms fade-out matches the 150 ms fade-in in onSectionChanged.
          ObjectAnimator.ofFloat(menuButton, View.ALPHA, menuButton.getAlpha(), 0.0f)
              .setDuration(150)
              .start();
          ObjectAnimator.ofFloat(dropDownArrow, View.ALPHA, dropDownArrow.getAlpha(), 0.0f)
              .setDuration(150)
              .start();

          logDidCloseTableOfContent();
        }

        @Override
        public void onOffsetChanged(float absoluteOffsetY) {

          // The header only moves once the offset passes pager height minus header height; with a
          // 1000 px pager and 80 px header, -950 moves it up by 30 and +950 calls the snapback
          // translation.
          if (absoluteOffsetY < 0 && Math.abs(absoluteOffsetY) > (verticalListViewPager.getHeight()
              - sectionHeaderText.getHeight())) {
            translateHeaderWhenPullingTopOffset(absoluteOffsetY);

          } else if (absoluteOffsetY > 0
              && absoluteOffsetY > (verticalListViewPager.getHeight() - sectionHeaderText.getHeight())) {
            translateHeaderWhenSettlingSnapback(absoluteOffsetY);
          }
        }

        // Y is the absolute offset minus the pager height, which stays between minus the header
        // height and 0 here; with a 1000 px pager an offset of 950 gives -50.
        private void translateHeaderWhenSettlingSnapback(float deltaY) {
          // height of visible part of header
          float height =
              Math.abs(deltaY) - (verticalListViewPager.getHeight());

          sectionHeaderText.setY(height);

          // Undoes the sideways hide from onTopPullListener so the header is visible while it
          // slides.
          if (sectionHeaderText.getX() != 0) {
            sectionHeaderText.setX(0);
          }
        }

        // Y is minus the part of the offset beyond pager height less header height; with 1000 px
        // pager, 80 px header and offset -950 this gives -30, and -1000 gives -80, fully above.
        private void translateHeaderWhenPullingTopOffset(float deltaY) {

          // height of non-visible part of header
          float height =
              Math.abs(deltaY) - (verticalListViewPager.getHeight()
                  - sectionHeaderText.getHeight());

          sectionHeaderText.setY(-height);

          // Same reset of the sideways hide as in the snapback case.
          if (sectionHeaderText.getX() != 0) {
            sectionHeaderText.setX(0);
          }
        }
      };
  /**
   * Read from integer resources chosen by the tablet check; final, so fixed in the constructor and
   * passed to every data mapper.
   */
  private final int numberOfArticlesInColumnView;
  private PublicationEventListener publicationEventListener;

  /**
   * Child views are inflated and wired before resources are read; the publication and index
   * listeners are attached later through setters.
   */
  public MultipleIssueTOCView(Activity activity) {
    super(activity);

    // Inflates into this view itself, which is what lets findViewsById find the children.
    createView(activity, this);

    if (TabletUtils.shouldUseTabletFeatures(activity)) {
      numberOfArticlesInColumnView =
          activity.getResources().getInteger(R.integer.articlegroupview_num_columns_tablet);
    } else {
      numberOfArticlesInColumnView =
          activity.getResources().getInteger(R.integer.articlegroupview_num_columns_mobile);
    }
  }

  public MultipleIssueGridTOCDropdownMenu getDropdownMenu() {
    return dropdownMenu;
  }

  public void setPublicationEventListener(PublicationEventListener publicationEventListener) {
    this.publicationEventListener = publicationEventListener;
  }

  /**
   * The layout is attached to parent, but findViewsById searches this view, so parent has to be
   * this view, as in the constructor.
   */
  public void createView(Context context, ViewGroup parent) {
    LayoutInflater.from(context).inflate(R.layout.multi_issue_toc_view, parent, true);

    findViewsById();
    initOnclickListeners();

    // The top-pull listener is set once here; the section change listener is added later, only
    // when the pager adapter is created.
    verticalListViewPager.setOnPagerTopPullListener(onTopPullListener);
  }

  /**
   * Kept on the pager and locally so initAdapter can replay the selected issue's response to it.
   */
  public void setIndexInitializedListener(VerticalListViewPager.IndexRefreshedListener listener) {
    verticalListViewPager.setIndexRefreshedListener(listener);
    indexRefreshedListener = listener;
  }

  public int getSelectedIndex() {
    return verticalListViewPager.getSelectedIndex();
  }

  private void initOnclickListeners() {
    menuButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The toggle goes out as a local broadcast with this action string; whatever receiver
        // registered for it handles the menu.
        Intent intent = new Intent("TOGGLE_MENU_INTENT");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
      }
    });

    errorView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Shows loading again before the fetch; the outcome arrives through onPublicationUpdated
        // or onPublicationError.
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        publicationEventListener.fetchPublication();
      }
    });
  }

  private void findViewsById() {
    loadingView = findViewById(R.id.loading_content_view);
    errorView = findViewById(R.id.error_layout);
    menuButton = findViewById(R.id.toc_backbutton);
    verticalListViewPager = (VerticalListViewPager) findViewById(R.id.verticalListViewPager);
    sectionHeaderText = findViewById(R.id.section_item_frame);
    dropdownMenu = (MultipleIssueGridTOCDropdownMenu) findViewById(R.id.dropdownMenu);
    dropDownArrow = findViewById(R.id.dropdownmenu_arrow_down);
  }

  /**
   * Linear search of the publication's issues by id; an unknown id falls back to 0, so such
   * updates, errors and menu picks land on the first section.
   */
  public int getSectionIndexForIssue(String editionId) {
    int i = 0;
    for (IssueSummary issueSummary : publication.getIssues()) {
      if (issueSummary.getId().equals(editionId)) {
        return i;
      }
      i++;
    }
    return 0;
  }

  private void initPagerAdapter(Publication publication) {
    // Guarded by the pager's child count, so once the pager has children, later publication
    // updates keep the existing adapter and do not add the section listener again.
    if (verticalListViewPager.getChildCount() == 0) {
      // The loading text gets a trailing space and the app bar height is converted to pixels.
      verticalListViewPager.setAdapter(new MultipleIssueGridTOCAdapter(publication,
          getResources().getString(R.string.loading_view_main)
              + " ",
          APPBAR_HEIGHT_FOR_LIST * getResources().getDisplayMetrics().density));
      verticalListViewPager.addSectionChangedListener(sectionChanged);
    }
  }

  /**
   * Collects the issues to keep: the selected one, the next when its index is below the issue
   * count, and the previous when its index is 0 or more; with 5 issues a next index of 5 fails the
   * check and is left out.
   */
  public void updateSubscriptionList(boolean force) {
    // Does nothing until onPublicationUpdated has stored a publication.
    if (publication != null) {
      List<String> shouldBeSubsbribingTo = new ArrayList<String>();

      shouldBeSubsbribingTo.add(publication.getIssues().get(verticalListViewPager.getSelectedIndex()).getId());

      if (verticalListViewPager.getNextIndex() <= publication.getIssues().size() - 1) {
        shouldBeSubsbribingTo.add(publication.getIssues().get(verticalListViewPager.getNextIndex()).getId());
      }

      if (verticalListViewPager.getPrevIndex() >= 0) {
        shouldBeSubsbribingTo.add(publication.getIssues().get(verticalListViewPager.getPrevIndex()).getId());
      }

      initLoadingState(shouldBeSubsbribingTo, force);
    }
  }

  /**
   * Walks every section of the pager adapter; ids in the list are subscribed and all others are
   * cancelled.
   */
  private void initLoadingState(List<String> shouldBeSubsbribingTo, boolean force) {
    MultipleIssueGridTOCAdapter adapter =
        ((MultipleIssueGridTOCAdapter) verticalListViewPager.getAdapter());

    for (int i = 0; i < adapter.getSectionCount(); i++) {
      MultipleIssueGridTOCAdapter.PublicationWrapper item =
          (MultipleIssueGridTOCAdapter.PublicationWrapper) adapter.getItem(i);
      String itemId = item.getIssueSummary().getId();
      if (stringContainsItemFromList(itemId, shouldBeSubsbribingTo)) {
        // the current section is within range - should be loaded

        if (item.getLoadingState() == LoadingState.NOT_LOADED) {
          item.setLoadingState(LoadingState.LOAD_IN_PROGRESS);
        }

        // The force flag passes straight through: true from the reload click, false from section
        // changes and menu jumps.
        publicationEventListener.subscribeToIssueById(
            item.getIssueSummary().getPublicationId(),
            item.getIssueSummary().getId(),
            force);

      } else {

        cancelSubscription(item);
      }
    }
  }

  /**
   * Only an in-progress section falls back to NOT_LOADED so a later subscription marks it again; a
   * loaded section keeps its state, and the unsubscribe is sent either way.
   */
  private void cancelSubscription(MultipleIssueGridTOCAdapter.PublicationWrapper item) {
    if (item.getLoadingState() == LoadingState.LOAD_IN_PROGRESS) {
      item.setLoadingState(LoadingState.NOT_LOADED);
    }

    publicationEventListener.unSubscribeToIssueById(item.getIssueSummary().getId());
  }

  /**
   * Exact equals match; inputStr is dereferenced, so it must not be null.
   */
  public static boolean stringContainsItemFromList(String inputStr, List<String> items) {
    for (int i = 0; i < items.size(); i++) {
      if (inputStr.equals(items.get(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Takes the selected wrapper, makes sure the centre list shows its adapter, replays its response
   * to the index listener and requests its download.
   */
  private void initAdapter() {
    MultipleIssueGridTOCAdapter.PublicationWrapper item =
        (MultipleIssueGridTOCAdapter.PublicationWrapper) getVerticalListViewAdapter().getItem(
            verticalListViewPager.getSelectedIndex());
    OverscrollListView adapterView = verticalListViewPager.getCenterView();

    // Check that the correct adapter is set on the view
    if (adapterView.getOriginalAdapter() != item.getGroupViewListAdapter()) {
      adapterView.setAdapter(item.getGroupViewListAdapter());
    }

    if (indexRefreshedListener != null && item.getIssueResponse() != null) {
      indexRefreshedListener.onIndexRefreshed(item.getIssueResponse());
    }

    publicationEventListener.makeSureIssueGetsDownloaded(item);
  }

  // Updates all the coloring / fetches the correct title for the section
  private void initHeadertext() {
    // Clears any vertical translation left by onOffsetChanged.
    sectionHeaderText.setY(0);
    String primaryColor = publication.getIssues().get(verticalListViewPager.getSelectedIndex()).getPrimaryColor();
    IvyTextView sectionTitle = ((IvyTextView) sectionHeaderText.findViewById(R.id.section_title));
    sectionTitle.setText(publication.getIssues().get(verticalListViewPager.getSelectedIndex()).getTitle());
    // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
    // issue's primary color must be a valid color string.
    sectionHeaderText.findViewById(R.id.section_bottomline).setBackgroundColor(Color.parseColor(primaryColor));
    dropdownMenu.setSelectedColor(primaryColor);
    dropdownMenu.setSelectedMenuIndex(verticalListViewPager.getSelectedIndex());
  }

  /**
   * The error adapter replaces only a loading adapter, so an error for an issue already showing
   * articles leaves its content in place.
   */
  public void onIssueError(String issueId, String message) {
    int sectionIndexForIssue = getSectionIndexForIssue(issueId);

    final MultipleIssueGridTOCAdapter.PublicationWrapper item =
        (MultipleIssueGridTOCAdapter.PublicationWrapper) getVerticalListViewAdapter().getItem(
            sectionIndexForIssue);

    if (item.getGroupViewListAdapter() instanceof MultipleIssueGridTOCLoadingAdapter) {
      item.setAdapter(new MultipleIssueGridTOCErrorAdapter(
          "Error loading " + item.getIssueSummary().getTitle(),
          APPBAR_HEIGHT_FOR_LIST
              * getResources().getDisplayMetrics().density, getOnReloadClick(sectionIndexForIssue, item)));

      // Asks the pager to refresh that section with the wrapper now holding the error adapter.
      verticalListViewPager.refreshIndexWhenReady(sectionIndexForIssue, item, true);
    }
  }

  private ListviewPagerBaseAdapter getVerticalListViewAdapter() {
    return verticalListViewPager.getAdapter();
  }

  /**
   * The click re-runs updateSubscriptionList with force true, which re-subscribes the selected,
   * next and previous issues together rather than only the failed one.
   */
  private OnClickListener getOnReloadClick(final int indexForSection,
                                           final MultipleIssueGridTOCAdapter.PublicationWrapper wrapper) {
    return new OnClickListener() {
      @Override
      public void onClick(View v) {

        updateSubscriptionList(true);
      }
    };
  }

  /**
   * Article clicks report the issue selected at click time together with the article id; long
   * clicks are ignored.
   */
  private ArticleSummaryClickListener getClickListener() {
    return new ArticleSummaryClickListener() {

      @Override
      public void onArticleLongClick(String articleId, View clickedView) {
      }

      @Override
      public void onArticleClick(String articleId, View clickedView) {

        publicationEventListener.onArticleSelected(publication.getIssues()
            .get(verticalListViewPager.getSelectedIndex()).getId(), articleId, clickedView);
      }

      @Override
      public void onTapRelease(View clickView) {
        publicationEventListener.onArticleTapUp();
      }
    };
  }

  /**
   * Loops over at most two issues, so one issue runs once and none skips the loop.
   */
  private void downloadFirstIssues(Publication publication) {
    // start downloading the first 2 issues (or less if there are less issues)
    for (int i = 0; i < Math.min(publication.getIssues().size(), 2); i++) {
      // getItem below needs the pager adapter, which initPagerAdapter creates just before this
      // call in the posted runnable.
      publicationEventListener.subscribeToIssueById(publication.getId(), publication.getIssues().get(i).getId(), true);

      final MultipleIssueGridTOCAdapter.PublicationWrapper item =
          (MultipleIssueGridTOCAdapter.PublicationWrapper) getVerticalListViewAdapter().getItem(i);

      item.setLoadingState(LoadingState.LOAD_IN_PROGRESS);
    }
  }

  /**
   * The publication is stored at once, but view work is deferred to a posted runnable, and if the
   * view is not attached yet, to its first attachment.
   */
  public void onPublicationUpdated(final Publication publication) {
    this.publication = publication;

    if (getContext() != null) {
      // Order matters: the adapter must exist before downloadFirstIssues reads its items, and
      // initHeadertext reads the pager's selected index.
      final Runnable onPublicationUpdatedPostRunnable = new Runnable() {
        @Override
        public void run() {
          initDropDownMenu(publication);
          loadingView.setVisibility(View.GONE);
          errorView.setVisibility(View.GONE);
          initPagerAdapter(publication);
          downloadFirstIssues(publication);
          initHeadertext();
        }
      };

      if (isAttachedToWindow) {
        post(onPublicationUpdatedPostRunnable);
      } else {
        // One-shot listener: it removes itself on the first attach so later reattachments do not
        // repeat the update.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
          @Override
          public void onViewAttachedToWindow(View view) {
            removeOnAttachStateChangeListener(this);
            post(onPublicationUpdatedPostRunnable);
          }

          @Override
          public void onViewDetachedFromWindow(View view) {

          }
        });
      }
    }
  }

  /**
   * Uses post so the visibility changes run on the view's UI thread queue.
   */
  public void onPublicationError() {
    post(new Runnable() {
      @Override
      public void run() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
      }
    });
  }

  @Override
  protected void onDetachedFromWindow() {
    isAttachedToWindow = false;
    super.onDetachedFromWindow();
  }

  @Override
  protected void onAttachedToWindow() {
    isAttachedToWindow = true;
    super.onAttachedToWindow();
  }

  /**
   * Each pick fades the pager out over 500 ms, tints the dropdown with the picked issue's color
   * and defers the actual jump until the menu closes.
   */
  private void initDropDownMenu(final Publication publication) {
    List<DropDownMenuItem> items = createDropDownMenuItems(publication);
    dropdownMenu.setMenuItems(items);
    dropdownMenu.setMenuItemClickListener(new DropdownMenu.OnMenuItemClickListener() {
      @Override
      public void onClick(DropDownMenuItem menuitem) {
        ObjectAnimator.ofFloat(verticalListViewPager, "alpha", 1.0f, 0.0f)
            .setDuration(500)
            .start();

        final String itemId = menuitem.getId();
        // The closed listener carries the picked id; it clears itself in onMenuClosed.
        dropdownMenu.setMenuEventListener(getMenuClosedListener(itemId, publication));
        initSectionColors(itemId, publication);
      }

    });
  }

  /**
   * An unknown id resolves to index 0, so the first issue's color is used.
   */
  private void initSectionColors(final String itemId, final Publication publication) {
    int itemIndex = getSectionIndexForIssue(itemId);
    String primaryColor = publication.getIssues().get(itemIndex).getPrimaryColor();
    dropdownMenu.setSelectedColor(primaryColor);
  }

  private DropdownMenu.MenuEventListener getMenuClosedListener(final String itemId, final Publication publication) {
    return new DropdownMenu.MenuEventListener() {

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
        ObjectAnimator.ofFloat(verticalListViewPager, View.ALPHA, 0.0f, 1.0f)
            .setDuration(300)
            .start();
        // Cleared so a later close not caused by a pick does not jump again.
        dropdownMenu.setMenuEventListener(null);

        // Captured before the jump so a real change can be detected; picking the current issue
        // logs nothing.
        int oldIndex = verticalListViewPager.getSelectedIndex();

        selectSectionWithId(itemId, null);

        // did we change section (if we re-selected the selected section,
        // nothing has happened)
        if (verticalListViewPager.getSelectedIndex() != oldIndex) {
          logDidCloseTableOfContent();
          logDidOpenTableOfContent();
        }
      }

      @Override
      public boolean onMenuShouldOpenListener() {
        return true;
      }
    };
  }

  /**
   * Jumps the pager to an issue: index, title, article selection, download, header and footer
   * colors, centre adapter and subscriptions, in that order; a null article id gives a computed
   * selection of 0.
   */
  void selectSectionWithId(String issueId, String articleId) {
    int indexForSection = getSectionIndexForIssue(issueId);
    verticalListViewPager.setSelectedIndex(indexForSection);

    ((IvyTextView) sectionHeaderText.findViewById(R.id.section_title)).setText(publication.getIssues()
        .get(indexForSection).getTitle());

    selectCorrectArticle(articleId, indexForSection);

    publicationEventListener.makeSureIssueGetsDownloaded((MultipleIssueGridTOCAdapter.PublicationWrapper)
        getVerticalListViewAdapter().getItem(indexForSection));

    initSectionColors(indexForSection);

    initAdapter();

    updateSubscriptionList(false);
  }

  /**
   * Returns the selected row view when the section holds an article grid; otherwise returns null
   * and stores the id for the next onIssueUpdated.
   */
  public View selectCorrectArticle(String articleId, int indexForSection) {
    int selection;
    View selectedView = null;

    MultipleIssueGridTOCAdapter.PublicationWrapper currentWrapper =
        (MultipleIssueGridTOCAdapter.PublicationWrapper) getVerticalListViewAdapter().getItem(
            indexForSection);

    // Make sure that there is an adapter or else there is no use in setting
    // selection
    if (currentWrapper.getGroupViewListAdapter() instanceof ArticleGroupViewListBaseAdapter) {
      // The value is the article's position plus one, or 0 without an id; an article at position 3
      // gives 4, so row 3 is selected.
      selection = getSelectionForArticleId(articleId, indexForSection);

      // the selection is one past the article's position
      verticalListViewPager.getCenterView().setSelection(selection - 1);

      selectedView = verticalListViewPager.getCenterView().getSelectedView();
    } else {

      // store the id in case we can select the article at a later point
      selectArticleWithIdOnUpdate = articleId;
    }
    return selectedView;
  }

  /**
   * Header arrow and background take the selected issue's colors; the footer takes the next
   * issue's colors only while the next index is below the issue count.
   */
  private void initSectionColors(int indexForSection) {
    verticalListViewPager.setHeaderArrowColor(publication.getIssues().get(indexForSection)
        .getPrimaryColor());
    verticalListViewPager.setHeaderBackgroundColor(publication.getIssues().get(indexForSection)
        .getSecondaryColor());

    if (verticalListViewPager.getNextIndex() < publication.getIssues().size()) {
      verticalListViewPager.setFooterArrowColor(publication.getIssues().get(
          verticalListViewPager.getNextIndex()).getPrimaryColor());
      verticalListViewPager.setFooterBackgroundColor(publication.getIssues().get(
          verticalListViewPager.getNextIndex()).getSecondaryColor());
    }

    dropdownMenu.setSelectedColor(publication.getIssues().get(indexForSection).getPrimaryColor());
    dropdownMenu.setSelectedMenuIndex(indexForSection);
  }

  /**
   * Adds one to the position so 0 can stand for no article id.
   */
  private int getSelectionForArticleId(String articleId, int indexForSection) {
    if (articleId != null) {
      MultipleIssueGridTOCAdapter.PublicationWrapper currentWrapper =
          (MultipleIssueGridTOCAdapter.PublicationWrapper) verticalListViewPager.getAdapter()
              .getItem(indexForSection);

      if (currentWrapper.getGroupViewListAdapter() instanceof ArticleGroupViewListBaseAdapter
          && articleId != null) {
        return ((ArticleGroupViewListBaseAdapter) currentWrapper.getGroupViewListAdapter())
            .getPositionForArticle(articleId) + 1;
      }
    }
    return 0;
  }

  /**
   * Each menu item gets its issue's list index, which setSelectedMenuIndex relies on when it
   * receives section indexes.
   */
  private List<DropDownMenuItem> createDropDownMenuItems(Publication publication) {
    List<DropDownMenuItem> result = new ArrayList<DropDownMenuItem>();
    int i = 0;
    for (IssueSummary item : publication.getIssues()) {
      DropDownMenuItem menuItem = new DropDownMenuItem(item.getId(), item.getTitle(), i);

      result.add(menuItem);
      i++;
    }
    return result;
  }

  /**
   * No article grid yet builds one; a grid with a stored response whose hash differs rebuilds its
   * data; otherwise nothing changes, and any pending article selection is then attempted.
   */
  public void onIssueUpdated(final IssueResponse issueResponse) {
    int sectionIndexForIssue = getSectionIndexForIssue(issueResponse.getIssue().getId());

    final MultipleIssueGridTOCAdapter.PublicationWrapper item =
        (MultipleIssueGridTOCAdapter.PublicationWrapper) verticalListViewPager.getAdapter().getItem(
            sectionIndexForIssue);

    if (!(item.getGroupViewListAdapter() instanceof ArticleGroupViewListBaseAdapter)) {
      item.setIssueResponse(issueResponse);
      createAdapter(issueResponse.getIssue(), sectionIndexForIssue, item);
    } else if (item.getIssueResponse() != null
        && !item.getIssueResponse().getHash().equals(issueResponse.getHash())) {
      item.setIssueResponse(issueResponse);
      // Issue has been changed refresh
      updateAdapter(issueResponse.getIssue(), sectionIndexForIssue, item);
    }

    selectCorrectArticle(sectionIndexForIssue);
  }

  /**
   * Posted on the pager so it runs after adapter work posted earlier; the pending id is cleared
   * after one attempt.
   */
  private void selectCorrectArticle(final int sectionIndexForIssue) {
    if (selectArticleWithIdOnUpdate != null) {
      verticalListViewPager.post(new Runnable() {

        @Override
        public void run() {
          selectCorrectArticle(selectArticleWithIdOnUpdate, sectionIndexForIssue);

          selectArticleWithIdOnUpdate = null;
        }
      });
    }
  }

  private void createAdapter(Issue issue, final int sectionIndexForIssue,
                             final MultipleIssueGridTOCAdapter.PublicationWrapper wrapper) {
    // Cells are sized from the pager's current width and the resource column count.
    ArticleGroupListViewItemDataMapper itemsDataMapper = new ArticleGroupListViewItemDataMapper(getContext(), issue,
        numberOfArticlesInColumnView, verticalListViewPager.getWidth(), 0);

    final ArticleGroupViewListBaseAdapter adapter = new ArticleGroupViewListBaseAdapter(getContext(), getClickListener());

    // One section with an empty title holds every cell of the issue.
    final ArticleGroupSection section = adapter.createSection("");

    List<ArticleSummary> articleSummaries;
    // With sections, articles follow section order; with none, the issue's own article list order
    // is used.
    if (issue.getSections() != null && issue.getSections().size() > 0) {
      articleSummaries = createArticleSummarieListForAllSections(issue);
    } else {
      articleSummaries = issue.getArticles();
    }

    // Lists.partition gives consecutive sublists; 13 articles with size 5 give 5, 5 and 3.
    List<List<ArticleSummary>> partitions = Lists.partition(articleSummaries, getPartitionSize());

    mapItemsAndUpdateDapter(sectionIndexForIssue, wrapper, itemsDataMapper, adapter, section, partitions);
  }

  private int getPartitionSize() {
    // Eight articles per partition on tablets, five otherwise.
    return TabletUtils.shouldUseTabletFeatures(getContext()) ? 8 : 5;
  }

  /**
   * Cells are built partition by partition; for the selected section the first batch is posted
   * with a pager refresh and later batches are posted in chunks, while for any other section every
   * cell is added at the end in one go.
   */
  private void mapItemsAndUpdateDapter(final int sectionIndexForIssue,
                                       final MultipleIssueGridTOCAdapter.PublicationWrapper wrapper,
                                       ArticleGroupListViewItemDataMapper itemsDataMapper,
                                       final ArticleGroupViewListBaseAdapter adapter,
                                       final ArticleGroupSection section,
                                       List<List<ArticleSummary>> partitions) {
    boolean hasSetAdapterToListView = false;

    List<ArticleGroupListCell> articleCells = new ArrayList<ArticleGroupListCell>();

    for (int i = 0; i < partitions.size(); i++) {
      if (i == 0) {
        articleCells.addAll(itemsDataMapper.map(partitions.get(i), true,
            TabletUtils.shouldUseTabletFeatures(getContext())));

        // The wrapper receives the grid adapter on the first partition, before any posted runnable
        // runs.
        wrapper.setAdapter(adapter);
      } else {
        articleCells.addAll(itemsDataMapper.map(partitions.get(i), true,
            TabletUtils.shouldUseTabletFeatures(getContext())));
      }
      // Once the first batch is posted, every later partition goes through the batching branch
      // whatever the selection.
      if (verticalListViewPager.getSelectedIndex() == sectionIndexForIssue || hasSetAdapterToListView) {
        if (!hasSetAdapterToListView) {
          hasSetAdapterToListView = true;

          final List<ArticleGroupListCell> postSections = articleCells;
          verticalListViewPager.post(new Runnable() {

            @Override
            public void run() {
              section.addItems(postSections);
              verticalListViewPager.refreshIndexWhenReady(sectionIndexForIssue, wrapper, true);
            }
          });

          // A fresh list keeps later cells out of the batch already posted.
          articleCells = new ArrayList<ArticleGroupListCell>();

        } else if (articleCells.size() > 15 || i == (partitions.size() - 1)) {

          // Flushes once the batch holds more than 15 cells or on the final partition, and
          // notifies the adapter.
          final List<ArticleGroupListCell> postSections = articleCells;
          verticalListViewPager.post(new Runnable() {

            @Override
            public void run() {
              section.addItems(postSections);

              adapter.notifyDataSetChanged();
            }
          });

          articleCells = new ArrayList<ArticleGroupListCell>();

        }
      }

      // Set on each iteration; with an issue that has no articles the loop never runs and the
      // state is left unchanged.
      wrapper.setLoadingState(LoadingState.LOAD_DONE);
    }

    // For a section not shown, the cells replace the section's contents directly; the posted
    // runnable below then notifies the adapter.
    if (!hasSetAdapterToListView) {
      section.getArticleCells().clear();
      section.addItems(articleCells);
    }

    // Posted after every batch runnable, so the padding cell always ends up after the articles.
    verticalListViewPager.post(new Runnable() {
      @Override
      public void run() {
        section.addItem(createSectionEndPadding());

        adapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * Builds a complete new section off the adapter and swaps it in on the UI thread, so the adapter
   * never shows a half-built section.
   */
  private void updateAdapter(Issue issue, final int sectionIndexForIssue,
                             final MultipleIssueGridTOCAdapter.PublicationWrapper wrapper) {
    ArticleGroupListViewItemDataMapper itemsDataMapper = new ArticleGroupListViewItemDataMapper(getContext(), issue,
        numberOfArticlesInColumnView, verticalListViewPager.getWidth(), 0);

    final ArticleGroupSection section = new ArticleGroupSection(getContext(), null, null);

    List<ArticleSummary> articleSummaries;
    if (issue.getSections() != null && issue.getSections().size() > 0) {
      articleSummaries = createArticleSummarieListForAllSections(issue);
    } else {
      articleSummaries = issue.getArticles();
    }

    List<List<ArticleSummary>> partitions = Lists.partition(articleSummaries, getPartitionSize());

    for (int i = 0; i < partitions.size(); i++) {
      List<ArticleGroupListCell> articleCells = itemsDataMapper.map(partitions.get(i),
          true, TabletUtils.shouldUseTabletFeatures(getContext()));
      section.addItems(articleCells);
    }

    // Padding is added here synchronously, unlike createAdapter, because the section is not yet
    // attached.
    section.addItem(createSectionEndPadding());

    verticalListViewPager.post(new Runnable() {

      @Override
      public void run() {
        // remove the old data
        ((ArticleGroupViewListBaseAdapter) wrapper.getGroupViewListAdapter()).getSectionData().clear();
        // add the new data
        ((ArticleGroupViewListBaseAdapter) wrapper.getGroupViewListAdapter()).getSectionData().add(section);

        // only do an update of the full view if the section is currently in
        // view
        if (sectionIndexForIssue == verticalListViewPager.getSelectedIndex()) {
          // Only the visible section gets a pager refresh; other sections just have their data
          // replaced.
          verticalListViewPager.refreshIndexWhenReady(sectionIndexForIssue, wrapper, false);
        }
      }
    });
  }

  /*
   * Creates a list of articles in the order of the sections
   */
  private List<ArticleSummary> createArticleSummarieListForAllSections(Issue issue) {
    // For each ARTICLE item of each section, the issue's full article list is scanned; if ids
    // repeat, the last match wins.
    List<ArticleSummary> articleSummaries = new ArrayList<ArticleSummary>();

    for (IssueSection issueSection : issue.getSections()) {
      for (IssueSectionItem sectionItem : issueSection.getItems()) {
        // Items of any other type are skipped without logging.
        if (sectionItem.getType() == IssueSectionItemType.ARTICLE) {
          ArticleSummary matchingSummary = null;
          for (ArticleSummary articleSummary : issue.getArticles()) {
            if (articleSummary.getArticleId().equals(sectionItem.getId())) {
              matchingSummary = articleSummary;
            }
          }
          // to avoid crashing if we are missing an article
          if (matchingSummary != null) {
            articleSummaries.add(matchingSummary);
          } else {
            // A section item with no matching article is logged and skipped, so the result can be
            // shorter than the section items.
            Log.w("MultipleIssueGridTOCActivity", "Missing article '" + sectionItem.getId() + "'");
          }
        }
      }
    }

    return articleSummaries;
  }

  private ArticleGroupListCell createSectionEndPadding() {
    // Appended as the final cell of every issue's grid.
    return new PaddingCell();
  }

  // ---------------------------ENTER ANIMATION---------------------------
  List<Animator> animations = new ArrayList<Animator>();

  /**
   * Cancels every animator in the list and empties it.
   */
  public void doEnterAnimation() {
    cancelRunningAnims();
  }

  private void cancelRunningAnims() {
    // Each animator is cancelled before the list is cleared.
    for (Animator anim : animations) {
      anim.cancel();
    }
    animations.clear();
  }

  // --------------------------EXIT ANIMATION-----------------------------
  public void doExitAnimation() {
    cancelRunningAnims();

  }

  /**
   * Reads the selected index from the pager, so it must run after the selection is final and needs
   * a stored publication.
   */
  private void logDidOpenTableOfContent() {
    IssueSummary issueSummary = publication.getIssues().get(verticalListViewPager.getSelectedIndex());
    ServiceFactory.getStatisticsService().didOpenTableOfContentsForIssue(
        publication.getId(),
        issueSummary.getId(),
        issueSummary.getTitle(),
        issueSummary.getIssueDate());
  }

  private void logDidCloseTableOfContent() {
    ServiceFactory.getStatisticsService().didCloseTableOfContentsForIssue();
  }

  /**
   * Host callbacks used for fetching the publication, managing issue subscriptions and downloads,
   * and reporting article taps.
   */
  public interface PublicationEventListener {
    public void fetchPublication();

    /**
     * The last argument receives the force flag: true from downloadFirstIssues and reloads, false
     * from section changes.
     */
    public void subscribeToIssueById(String publicationId, String issueId, boolean always);

    public void makeSureIssueGetsDownloaded(MultipleIssueGridTOCAdapter.PublicationWrapper item);

    public void unSubscribeToIssueById(String issueId);

    public void onArticleTapUp();

    public void onArticleSelected(String issueId, String articleId, View clickedView);
  }
}
