/*
 * Shows a window of adapter pages using at most three recycled ArticleView children, stacked over
 * each other. The view holding the selected index is shown and the others are hidden. Touches go
 * through dispatchTouchEvent. Either the selected page's web view gets them, or
 * DragDirectionHelper decides the drag direction: vertical drags go to the children and sideways
 * drags go to PageScroller. selectPage moves views that fall outside the window around the new
 * index onto the indexes that lack one. setArticleViewPagerAdapter must be called before any
 * method that reads the adapter.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;
import com.calnoria.webviewpager.articleviewpager.DragDirectionHelper;
import com.calnoria.webviewpager.articleviewpager.OnRefreshArticleListener;
import com.calnoria.webviewpager.articleviewpager.PageScroller;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;
import com.calnoria.webviewpager.model.ArticleViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ArticleViewPager extends RelativeLayout {

  private OnRefreshArticleListener onRefreshArticleListener;
  private DragDirectionHelper dragDirectionHelper;
  /**
   * Starts empty. Its length follows the page count, capped at MAX_VIEWS. Each entry holds one
   * adapter index at a time, read through getCurrentArticleIndex.
   */
  protected ArticleView[] views = new ArticleView[] {};
  private ArticleViewPagerAdapter articleViewPagerAdapter;

  /**
   * With three views, getPreferredOffsetOnSides gives one page on each side of the selected page.
   */
  protected static final int MAX_VIEWS = 3;
  private ArticleWebViewClient webViewClient;

  private String clearWebViewScript;

  /**
   * Built once during construction. It takes the sideways drags and page animations that this
   * pager hands on.
   */
  private PageScroller ivySvcroller;

  private String integrationUrl;
  private ArticleWebViewClient.OnCustomUrlListener onCustomUrlListener;
  private ArticleWebViewClient.OnDisplayStateListener onDisplayStateListener;
  /**
   * When false, events meant for the child web views are dropped, but drags already handed to the
   * scroller still reach it.
   */
  private boolean enableWebViewTouch;

  public ArticleViewPager(Context context) {
    super(context);
    this.enableWebViewTouch = true;
    dragDirectionHelper = new DragDirectionHelper();
    createPageControllerView();
  }

  public ArticleViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.enableWebViewTouch = true;
    dragDirectionHelper = new DragDirectionHelper();
    createPageControllerView();
  }

  public ArticleViewPager(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.enableWebViewTouch = true;
    dragDirectionHelper = new DragDirectionHelper();
    createPageControllerView();
  }

  /**
   * Adapter index of the selected page. It is only written by setSelectedPageIndex and is never
   * range-checked here.
   */
  private int selectedPage = 0;

  private void createPageControllerView() {
    ivySvcroller = getPageScroller();
    // A one-shot listener. It removes itself on the first layout pass so the selected view is
    // centred once; later centring comes from selectPage and selectPageSilent.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      public void onGlobalLayout() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        centerSelectedViewHideOthers();
      }
    });
  }

  /**
   * Runs from the constructor, so overrides of the two speed methods run before subclass fields
   * are set and must not depend on them.
   */
  protected PageScroller getPageScroller() {
    return new PageScroller(this, getPageScrollerSpeed(), getTouchScrollSpeed());
  }

  protected float getTouchScrollSpeed() {
    return 1.0f;
  }

  protected float getPageScrollerSpeed() {
    return 11;
  }

  public void enableWebViewTouch() {
    enableWebViewTouch = true;
  }

  public void disableWebViewTouch() {
    enableWebViewTouch = false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The distance is reset on a down event and then grows with every event, so the direction
    // check sees the whole current gesture.
    dragDirectionHelper.resetDistanceOnTouchDown(ev);
    dragDirectionHelper.calcDragDistance(ev);

    // If no view holds the selected index, the event goes nowhere but is still reported as
    // handled.
    if (getSelectedPageView() != null) {
      if (getSelectedPageView().shouldWebViewConsumeTouch()) {
        if (enableWebViewTouch) {
          super.dispatchTouchEvent(ev);
        }
      } else {
        handleArticlePagerTouch(ev);
      }
    }
    // Returning true for every event keeps the rest of the gesture coming to this pager.
    return true;
  }

  private void handleArticlePagerTouch(MotionEvent ev) {
    // When the drag is long enough, the direction is locked. Vertical drags keep flowing to the
    // children, and a sideways drag is taken over by the scroller through startSidewaysSwipe.
    if (dragDirectionHelper.isDraggedEnoughToDetermineDirection()) {
      dragDirectionHelper.setScrollLocked(true);
      if (dragDirectionHelper.isverticalSwipe()) {
        dragDirectionHelper.setVerticalLocked(true);
      } else {
        startSidewaysSwipe(ev);
      }
    }

    // Before a lock, or once it is vertical, events go to the children, but only if web view touch
    // is enabled.
    if (dragDirectionHelper.isScrollLocked() && !dragDirectionHelper.isVerticalLocked()) {
      ivySvcroller.onTouchEvent(ev);
    } else if (enableWebViewTouch) {
      super.dispatchTouchEvent(ev);
    }
  }

  public void animateToPageIndex(int index) {
    ivySvcroller.animateToPageIndex(index);
  }

  public void reloadAllArticlesIfOffline() {
    for (ArticleView v : views) {
      v.reloadPageIfOffline();
    }
  }

  public void reloadAllArticles() {
    int selectedIndexBeforeChange = getSelectedPageIndex();
    if (articleViewPagerAdapter.pageCount() > 1) {
      // Clamps the index into [1, pageCount-2] so the temporary selection has neighbours on both
      // sides. With five pages, index 4 gives min(3,4)=3, so 3 is chosen, and index 0 gives
      // max(1,0)=1. With two pages it gives 1.
      int indexBetweenSafeValues = Math.max(1, Math.min(Math.max(0, articleViewPagerAdapter.pageCount() - 2), getSelectedPageIndex()));
      selectPage(indexBetweenSafeValues);
    }
    getSelectedPageView().loadWebPage(articleViewPagerAdapter.getPage(getSelectedPageIndex()), getSelectedPageIndex(), articleViewPagerAdapter.pageCount());
    if (getNextPageToRightView() != null) {
      getNextPageToRightView().loadWebPage(articleViewPagerAdapter.getPage(getNextPageIndex()), getNextPageIndex(), articleViewPagerAdapter.pageCount());
    }
    if (getNextPageToLeftView() != null) {
      getNextPageToLeftView().loadWebPage(articleViewPagerAdapter.getPage(getPrevPageIndex()), getPrevPageIndex(), articleViewPagerAdapter.pageCount());
    }

    // Restores the caller's selection. selectPage reassigns any views outside that window and
    // recentres.
    selectPage(selectedIndexBeforeChange);
  }

  public void reloadArticleWithIndex(final int articleIndex) {
    for (final ArticleView view : views) {
      if (view.getCurrentArticleIndex() == articleIndex) {
        // Tests the thread name to decide whether it can reload at once or must post the reload
        // onto the view's message queue.
        if (Thread.currentThread().getName().equals("main")) {
          view.reload();
        } else {
          view.post(new Runnable() {
            @Override
            public void run() {
              view.reload();
            }
          });
        }
      }
    }
  }

  public void setRefreshAction(OnRefreshArticleListener refresh) {
    this.onRefreshArticleListener = refresh;
    webViewClient.setOnRefreshAction(refresh);
  }

  public void notifyOnRefreshArticleListener(ArticleView v) {
    if (onRefreshArticleListener != null) {
      // Always reports false as the second argument for refreshes started through this method.
      onRefreshArticleListener.onRefreshArticle(v.getCurrentArticleIndex(), false);
    }
  }

  // Cancels the gesture in the web view and hands it to the scroller as a fresh down event.
  private void startSidewaysSwipe(MotionEvent ev) {
    // Clearing the vertical lock, while the scroll lock stays set, makes handleArticlePagerTouch
    // route every later event of the gesture to the scroller.
    dragDirectionHelper.setVerticalLocked(false);
    ev.setAction(MotionEvent.ACTION_CANCEL);
    super.dispatchTouchEvent(ev);
    // Changes the caller's event object in place, so the scroller sees a down event at the current
    // pointer position.
    ev.setAction(MotionEvent.ACTION_DOWN);
    ivySvcroller.onTouchEvent(ev);
  }

  protected void createViews() {
    int pageCount = articleViewPagerAdapter.pageCount();
    // Resizes only when the view count differs from the page count, and never when there are at
    // least three pages and three views already exist. For example, 10 pages with 3 views leaves
    // things as they are, and 2 pages with 3 views drops to 2.
    if ((pageCount < MAX_VIEWS || views.length != MAX_VIEWS) && pageCount != views.length) {
      if (pageCount > views.length) {
        increaseViewCount();
      } else if (pageCount < views.length) {
        decreaseViewCount();
      }
    }
  }

  private void increaseViewCount() {
    int newViewCount = getNewViewCount();
    // Arrays.copyOf pads with nulls, so only the new slots get views. Slot i starts on page i, not
    // on the selected page.
    views = Arrays.copyOf(views, newViewCount);
    for (int i = 0; i < views.length; i++) {
      if (views[i] == null) {
        ArticleView ifv = createView();
        addView(ifv);
        ifv.init(getArticleWebViewClient());
        ifv.setIntegrationUrl(integrationUrl);
        ifv.setClearPageScript(clearWebViewScript);
        ifv.setId(i);
        views[i] = ifv;
        ifv.loadWebPage(articleViewPagerAdapter.getPage(i), i, articleViewPagerAdapter.pageCount());
      }
    }
  }

  /**
   * Created lazily and shared by all views. The two listeners are copied only when it is created,
   * so setting them afterwards does not reach it.
   */
  public ArticleWebViewClient getArticleWebViewClient() {
    if (webViewClient == null) {
      webViewClient = new ArticleWebViewClient();
      webViewClient.setCustomUrlListener(onCustomUrlListener);
      webViewClient.setOnDisplayStateListener(onDisplayStateListener);
    }
    return webViewClient;
  }

  /**
   * Factory that subclasses override to change the kind of page view.
   */
  protected ArticleView createView() {
    return new ArticleView(getContext());
  }

  private void decreaseViewCount() {
    int newViewCount = getNewViewCount();
    // Removes views from the end, detaching each from the layout before shortening the array.
    while (views.length > newViewCount) {
      removeView(views[views.length - 1]);
      views = Arrays.copyOf(views, views.length - 1);
    }
  }

  private int getNewViewCount() {
    return articleViewPagerAdapter.pageCount() < MAX_VIEWS ? articleViewPagerAdapter.pageCount() : MAX_VIEWS;
  }

  /**
   * For example, take views holding 0, 1 and 2, five pages, and select 2. The window is [1,4),
   * index 3 lacks a view, the views for 1 and 2 are trimmed from the available list, and the view
   * holding 0 loads page 3.
   */
  public void selectPage(int pageIndex) {
    setSelectedPageIndex(pageIndex);
    ArrayList<ArticleView> availableViews = copyList(views);
    ArrayList<Integer> articleIndexesInNeedOfView = getArticleIndexesInNeedOfViewAndTrimAvailableViews(availableViews);
    if (!articleIndexesInNeedOfView.isEmpty() && !availableViews.isEmpty()) {
      // Needed indexes are matched in order with the leftover views, the first need going to the
      // first leftover view.
      for (int i = 0; i < articleIndexesInNeedOfView.size(); i++) {
        availableViews.get(i).loadWebPage(articleViewPagerAdapter.getPage(articleIndexesInNeedOfView.get(i)), articleIndexesInNeedOfView.get(i),
            articleViewPagerAdapter.pageCount());
      }
    }
    centerSelectedViewHideOthers();

  }

  /**
   * Same reassignment as selectPage, but views take the page without loading it from the web, and
   * the visible view is not recentred.
   */
  public void selectPageWithoutLoadingFromWeb(int pageIndex) {
    setSelectedPageIndex(pageIndex);
    ArrayList<ArticleView> availableViews = copyList(views);
    ArrayList<Integer> articleIndexesInNeedOfView = getArticleIndexesInNeedOfViewAndTrimAvailableViews(availableViews);
    if (!articleIndexesInNeedOfView.isEmpty() && !availableViews.isEmpty()) {
      for (int i = 0; i < articleIndexesInNeedOfView.size(); i++) {
        availableViews.get(i).setWebPageWithoutLoadingFromWeb(articleViewPagerAdapter.getPage(articleIndexesInNeedOfView.get(i)), articleIndexesInNeedOfView.get(i),
            articleViewPagerAdapter.pageCount());
      }
    }
  }

  private ArrayList<Integer> getArticleIndexesInNeedOfViewAndTrimAvailableViews(ArrayList<ArticleView> viewsCopy) {
    ArrayList<Integer> aiInNeedOfView = new ArrayList<Integer>();
    // The window is half-open, [left, right), clamped to the adapter range.
    for (int i = getLeftMostDataBounds(); i < getRightMostDataBounds(); i++) {
      if (!ArticleIndexHasView(i, viewsCopy)) {
        aiInNeedOfView.add(i);
      }
    }
    return aiInNeedOfView;
  }

  private int getLeftMostDataBounds() {
    return Math.max(0, getSelectedPageIndex() - getPreferredOffsetOnSides());
  }

  private int getRightMostDataBounds() {
    int rightMostDataBounds;
    if (getPreferredOffsetOnSides() == 1) {
      // With an offset of 1 the extra +1 makes the window three pages wide: selected 2 gives
      // [1,4).
      rightMostDataBounds = Math.min(articleViewPagerAdapter.pageCount(), getSelectedPageIndex() + getPreferredOffsetOnSides() + 1);
    } else {
      rightMostDataBounds = Math.min(articleViewPagerAdapter.pageCount(), getSelectedPageIndex() + getPreferredOffsetOnSides());
    }
    return rightMostDataBounds;
  }

  private int getPreferredOffsetOnSides() {
    // Gives 1 for two or three views and 0 for a single view.
    return views.length / 2;
  }

  public void centerSelectedViewHideOthers() {
    for (ArticleView ivyFoldView : views) {
      if (ivyFoldView.getCurrentArticleIndex() != getSelectedPageIndex()) {
        ivyFoldView.hideView();
      } else {
        ivyFoldView.showWebView();
      }
    }
  }

  /**
   * Scans the full views array, not the copy. A match is removed from the copy so that it is not
   * recycled for another index.
   */
  private boolean ArticleIndexHasView(int index, ArrayList<ArticleView> viewsCopy) {
    for (ArticleView view : views) {
      if (view.getCurrentArticleIndex() == index) {
        viewsCopy.remove(view);
        return true;
      }
    }
    return false;
  }

  private ArrayList<ArticleView> copyList(ArticleView[] orig) {
    ArrayList<ArticleView> copy = new ArrayList<ArticleView>();
    for (ArticleView view : orig) {
      copy.add(view);
    }
    return copy;
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    // Children added without layout params fill the pager, so all page views stack in the same
    // place.
    return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
  }

  public ArticleView getSelectedPageView() {
    return getViewForArticleIndex(getSelectedPageIndex());
  }

  public ArticleView getNextPageToRightView() {
    ArticleView view;
    // In this code the "right" view is the one holding the selected index minus one, and it is
    // null on the first page.
    if (getSelectedPageIndex() - 1 < 0) {
      view = null;
    } else {
      int articleIndex = getSelectedPageIndex() - 1;
      view = getViewForArticleIndex(articleIndex);
    }
    return view;
  }

  public ArticleView getNextPageToLeftView() {
    ArticleView view;
    // On the last page, selected+1 equals the page count, so the lookup runs and finds no view,
    // returning null.
    if ((getSelectedPageIndex() + 1) > articleViewPagerAdapter.pageCount()) {
      view = null;
    } else {
      int articleIndex = getSelectedPageIndex() + 1;
      view = getViewForArticleIndex(articleIndex);
    }
    return view;
  }

  public int getSelectedPageIndex() {
    return selectedPage;
  }

  public int getPrevPageIndex() {
    // Clamped at the edges to the selected index itself, which silentInitPrevView and
    // silentInitNextView detect.
    return Math.max(0, selectedPage - 1);
  }

  public int getNextPageIndex() {
    return Math.min(articleViewPagerAdapter.pageCount() - 1, selectedPage + 1);
  }

  private void setSelectedPageIndex(int selectedPage) {
    this.selectedPage = selectedPage;
  }

  public ArticleViewPagerAdapter getArticleViewPagerAdapter() {
    return articleViewPagerAdapter;
  }

  public void setArticleViewPagerAdapter(ArticleViewPagerAdapter articleViewPagerAdapter) {
    this.articleViewPagerAdapter = articleViewPagerAdapter;
    createViews();
  }

  private final List<PageChangedListener> pageChangedListeners = new ArrayList<PageChangedListener>();
  private final List<OverscrollListener> overscrollListeners = new ArrayList<OverscrollListener>();
  private final List<PageDisplayedListener> pageDisplayedListeners = new ArrayList<PageDisplayedListener>();

  public void addPageChangedListener(PageChangedListener listener) {
    // Duplicates, judged by equals, are ignored so that a listener is called once per event.
    if (!pageChangedListeners.contains(listener)) {
      pageChangedListeners.add(listener);
    }
  }

  public void removePageChangedListener(PageChangedListener listener) {
    pageChangedListeners.remove(listener);
  }

  public void addOverscrollListener(OverscrollListener listener) {
    if (!overscrollListeners.contains(listener)) {
      overscrollListeners.add(listener);
    }
  }

  public void addPageDisplayedListener(PageDisplayedListener listener) {
    if (!pageDisplayedListeners.contains(listener)) {
      pageDisplayedListeners.add(listener);
    }
  }

  public void setCustomUrlListener(ArticleWebViewClient.OnCustomUrlListener onCustomUrlListener) {
    this.onCustomUrlListener = onCustomUrlListener;
  }

  public void setOnDisplayStateListener(ArticleWebViewClient.OnDisplayStateListener onDisplayStateListener) {
    this.onDisplayStateListener = onDisplayStateListener;
  }

  public void notifyOnPageChangedListeners() {
    // An explicit iterator lets listeners that ask for removal be dropped during the loop without
    // a ConcurrentModificationException.
    Iterator<PageChangedListener> i = pageChangedListeners.iterator();
    while (i.hasNext()) {
      PageChangedListener lis = i.next();
      lis.onPageChanged(getSelectedPageIndex());
      if (lis.shouldBeRemovedOnCallback()) {
        i.remove();
      }
    }
  }

  public void notifyOnPageDisplayedListeners() {
    Iterator<PageDisplayedListener> i = pageDisplayedListeners.iterator();
    while (i.hasNext()) {
      PageDisplayedListener lis = i.next();
      lis.onPageDisplayed(getSelectedPageView(), getSelectedPageIndex());
    }
  }

  public boolean isSnapAnimatingToPage() {
    return ivySvcroller.isSnapAnimatingToPage();
  }

  public boolean isDragInProgress() {
    return ivySvcroller.isDragInProgress();
  }

  public ArticleView getViewForArticleIndex(int articleIndex) {
    ArticleView returnView = null;
    // Returns null when no view holds the index. If two views hold it, the last one in the array
    // wins.
    for (ArticleView page : views) {
      if (page.getCurrentArticleIndex() == articleIndex) {
        returnView = page;
      }
    }
    return returnView;
  }

  public void setIntegrationUrl(String integrationUrl) {
    this.integrationUrl = integrationUrl;
  }

  protected String getIntegrationUrl() {
    return integrationUrl;
  }

  public void selectPageSilent(String currentArticleId, int newSelectedPagerIndex) {
    // If a view already shows the article ID, it is re-tagged with the new index without
    // reloading, and the other views are filled with its neighbours. Otherwise this falls back to
    // a full selectPage.
    ArticleView selectedView = silentInitCenterView(currentArticleId, newSelectedPagerIndex);
    if (selectedView == null) {
      selectPage(newSelectedPagerIndex);
    } else {
      List<ArticleView> viewCopy = viewsToArrayList();
      viewCopy.remove(selectedView);
      silentInitPrevView(viewCopy);
      silentInitNextView(viewCopy);
      centerSelectedViewHideOthers();
    }
  }

  private void silentInitNextView(List<ArticleView> viewCopy) {
    if (viewCopy.size() != 0) {
      ArticleView right = viewCopy.get(0);
      int rightIndex = getNextPageIndex();
      // On the last page the next index equals the selected one, so the view is filled two pages
      // back instead. With five pages and 4 selected, 4 becomes 2.
      if (rightIndex == selectedPage) {
        rightIndex -= 2;
      }
      if (rightIndex >= 0) {
        right.loadWebPage(getArticleViewPagerAdapter().getPage(rightIndex), rightIndex, getArticleViewPagerAdapter().pageCount());
      }

    }
  }

  private void silentInitPrevView(List<ArticleView> viewCopy) {
    if (viewCopy.size() != 0) {
      // Takes the first remaining view and removes it at the end, so silentInitNextView gets a
      // different view.
      ArticleView left = viewCopy.get(0);
      int leftIndex = getPrevPageIndex();
      // On the first page the previous index is 0, the selected one, so the view is filled with
      // page 2, provided it exists.
      if (leftIndex == selectedPage) {
        leftIndex += 2;
      }
      if (leftIndex <= getArticleViewPagerAdapter().pageCount() - 1) {
        left.loadWebPage(getArticleViewPagerAdapter().getPage(leftIndex), leftIndex, getArticleViewPagerAdapter().pageCount());
      }
      viewCopy.remove(left);
    }
  }

  private ArticleView silentInitCenterView(String currentArticleId, int newSelectedPagerIndex) {
    ArticleView selectedView = getFoldArticleViewById(currentArticleId);
    if (selectedView == null) {
      selectedView = null;
    } else {
      setSelectedPageIndex(newSelectedPagerIndex);
      selectedView.setCurrentArticleIndex(newSelectedPagerIndex);
    }
    return selectedView;
  }

  private List<ArticleView> viewsToArrayList() {
    List<ArticleView> viewCopy = new ArrayList<ArticleView>();
    for (ArticleView view : views) {
      viewCopy.add(view);
    }
    return viewCopy;
  }

  private ArticleView getFoldArticleViewById(String currentArticleId) {
    for (ArticleView v : views) {
      // Compares article IDs with equals and returns the first view that matches.
      if (v.getCurrentDataSourceItem().getArticleId().equals(currentArticleId)) {
        return v;
      }
    }
    return null;
  }

  public void addIntegrationLoadedListener(ArticleWebView.IntegrationUrlLoadedListener listener) {
    // Reaches only views that exist now. Views created later do not get this listener.
    for (ArticleView v : views)
      v.addIntegrationLoadedListener(listener);
  }

  public void destroy() {
    for (ArticleView view : views) {
      // The web views are destroyed, but the ArticleViews stay in the array and the layout.
      view.getWebView().destroy();
    }
  }

  public void loadJavaScriptForIndex(int index, String javaScripCode) {
    // A null script is ignored, as is an index that no view holds.
    if (getViewForArticleIndex(index) != null && javaScripCode != null) {
      getViewForArticleIndex(index).loadJavaScript(javaScripCode);
    }
  }

  public void loadJavaScriptForAllWebViews(String javaScripCode) {
    for (ArticleView view : views) {
      view.loadJavaScript(javaScripCode);
    }
  }

  public void updateWebViewContinouslyForIndex(int index, long duration) {
    // A view must hold the index, since getViewForArticleIndex returns null otherwise.
    getViewForArticleIndex(index).updateWebViewContinously(duration);
  }

  public void notifyOverscrollListeners(float leftOffset, float rightOffset) {
    // A zero offset on a side skips that side's listeners, so only a side actually being pulled is
    // reported.
    if (leftOffset != 0) {
      for (OverscrollListener listener : overscrollListeners) {
        listener.onLeftPull(leftOffset);
      }
    }
    if (rightOffset != 0) {
      for (OverscrollListener listener : overscrollListeners) {
        listener.onRightPull(rightOffset);
      }
    }
  }

  public void notifyOverscrollListenersRelease(boolean left) {
    for (OverscrollListener listener : overscrollListeners) {
      listener.onPullRelease(left);
    }
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // Fires when either this pager or its direct parent becomes visible. Every view then gets a
    // continuous update of duration 200, and the page-displayed listeners are told.
    if ((changedView == getParent() && visibility == VISIBLE) || (changedView == this && visibility == VISIBLE)) {
      for (ArticleView view : views) {
        view.updateWebViewContinously(200);
      }
      notifyOnPageDisplayedListeners();
    }
  }

  public void setClearWebViewScript(String clearWebViewScript) {
    this.clearWebViewScript = clearWebViewScript;
  }

  public void setWebViewCacheMode(int cacheMode) {
    // Reaches only views that exist now.
    for (ArticleView v : views) {
      v.setWebViewCacheMode(cacheMode);
    }
  }

  public static interface PageChangedListener {
    public void onPageChanged(int pageIndex);

    /**
     * Queried after each onPageChanged call. Returning true removes the listener.
     */
    public boolean shouldBeRemovedOnCallback();
  }

  public static interface OverscrollListener {
    public void onLeftPull(float currentPullDistance);

    public void onRightPull(float currentPullDistance);

    public void onPullRelease(boolean left);
  }

  public static interface PageDisplayedListener {
    public void onPageDisplayed(ArticleView view, int pageIndex);
  }
}
