/*
 * Stacks a multi-issue table-of-contents grid and an article page scroller in one RelativeLayout
 * and switches between them with animated transitions. Building the view wires both views'
 * listeners and back buttons, then requests the publication named by the "pubId" intent extra. The
 * TOC view asks for per-issue downloads through TOCEventsCallback, and each active request is
 * tracked in subscribingToIssuesWithId. Each new IssueResponse is kept in downloadedIssueResponses
 * and passed to the TOC. Depending on the intent extras or saved instance state, it may also open
 * an article directly. isShowingToc records which view is active and drives back handling,
 * statistics logging and whether the scroller stays hidden.
 */
package com.calnoria.core.toc.multipleissue.grid;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.SplitTouchHelper;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.pagescroller.multiple.MultipleIssuePageScrollerDropDownMenu;
import com.calnoria.core.pagescroller.multiple.MultipleIssuePageScrollerView;
import com.calnoria.core.pagescroller.single.FlipXPullCloseTranslator;
import com.calnoria.core.pagescroller.single.ViewTransitioner;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupViewListAdapter;
import com.calnoria.core.verticallistpagerview.VerticalListViewPager;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.implementations.responses.PublicationResponse;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.model.issue.IssueSummary;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.velmetia.overscroll.OverscrollWebView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class MultipleIssueGridTOCActivity extends Activity {

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState for the active mode,
     * article and issue.
     */
    public static final String CURRENT_ISSUE_ID_INSTANCE_STATE = "CURRENT_ISSUE_ID_INSTANCE_STATE";
    public static final String CURRENT_ARTICLE_ID_INSTANCE_STATE = "CURRENT_ARTICLE_ID_INSTANCE_STATE";
    public static final String IS_SHOWING_TOC_INSTANCE_STATE = "IS_SHOWING_TOC_INSTANCE_STATE";
    public static final String ACTION_TAG = "article_feed_group_view";
    /**
     * The current publication request. onNext cancels it after the first delivery, and onPause and
     * onDestroy cancel it too. onResume uses isUnsubscribed to decide whether a new fetch is
     * needed.
     */
    private Subscription publicationSubscription;
    private RelativeLayout viewsContainer;
    private Publication publication;
    private MultipleIssueTOCView multipleIssueTOCView;
    private MultipleIssuePageScrollerView multipleIssuePageScrollerView;
    /**
     * Maps issue id to its active issue request. A present key means a download was already
     * started, so non-forced requests for that id are skipped. onPause cancels and clears all
     * entries.
     */
    private Map<String, Subscription> subscribingToIssuesWithId = new HashMap<>();
    /**
     * True while the TOC grid is the active view and false while an article is open. It starts
     * true, so back handling and logging begin in TOC mode.
     */
    private boolean isShowingToc = true;
    /**
     * Issue responses in arrival order. An id already stored with a different hash is added again,
     * and getDownloadedIssue returns the earliest entry for an id.
     */
    private List<IssueResponse> downloadedIssueResponses = new ArrayList<>();
    /**
     * Set by onRestoreInstanceState and cleared when the saved issue arrives. While it is set,
     * intent-driven article opening is skipped.
     */
    private boolean hasInstanceStateToRestore = false;
    /**
     * Saved issue and article ids. They stay empty unless restored from a Bundle.
     */
    private String currentIssueId = "";
    private String currentArticleId = "";

    /**
     * Steps back one level. With an article open, it first closes the scroller's dropdown if that
     * is open. Otherwise it logs the TOC opening and lets the scroller go back. With the TOC
     * active, it only closes the TOC dropdown.
     */
    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isShowingToc) {
                MultipleIssuePageScrollerDropDownMenu pageScrollerDropDownMenu =
                        (MultipleIssuePageScrollerDropDownMenu) multipleIssuePageScrollerView.getPageScrollerDropdownMenu();
                if (pageScrollerDropDownMenu.isMenuOpen()) {
                    pageScrollerDropDownMenu.closeMenu();
                } else {
                    if (publication != null) {
                        logDidOpenTableOfContent(publication);
                    }
                    // The scroller returns the selected article id, or null when no closing
                    // transition should run.
                    String selectedArticle = multipleIssuePageScrollerView.onBackPressed();
                    if (selectedArticle != null) {
                        if(multipleIssueTOCView.getVisibility()==View.VISIBLE) {
                            closeArticle(selectedArticle);
                        }else{
                            // The exit animation needs the article's grid cell to exist, so a
                            // hidden TOC is made visible first and the close waits for its next
                            // layout pass.
                            multipleIssueTOCView.setVisibility(View.VISIBLE);
                            multipleIssueTOCView.getViewTreeObserver().addOnGlobalLayoutListener(getCloseArticleOnLayoutListener(selectedArticle));
                        }
                    }
                }
            } else {
                MultipleIssueGridTOCDropdownMenu dropDownMenu = multipleIssueTOCView.getDropdownMenu();
                if (dropDownMenu.isMenuOpen()) {
                    dropDownMenu.closeMenu();
                }
            }
        }
    };
    /**
     * Shared by both on-screen back buttons, the hardware back key and pull-to-close. It finishes
     * the activity only when the TOC is showing with its menu closed, and otherwise delegates to
     * cancelClick.
     */
    private final View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MultipleIssueGridTOCDropdownMenu dropDownMenu = multipleIssueTOCView.getDropdownMenu();

            if (!isShowingToc || dropDownMenu.isMenuOpen()) {
                cancelClick.onClick(v);
            } else {
                finish();
            }
        }
    };

    /**
     * Makes the seek to the saved TOC position run only for the first new issue after a restore.
     */
    boolean hasSeekedToSavedInstanceTocAndArticlePosition = false;
    /**
     * Makes the intent-driven article open happen at most once per activity instance.
     */
    boolean articleHasBeenStartedAutomatically = false;
    /**
     * One-shot flag that makes the next onArticleSelected fade the scroller in instead of
     * animating out of a grid cell. It is used when there is no source cell view, and
     * onArticleSelected resets it.
     */
    boolean doNotAnimateBetweenTOCandArticles = false;
    /**
     * Holds a dropdown request to land on the last article of an issue that was not yet
     * downloaded. indexInitializeListener consumes it when that issue arrives.
     */
    boolean selectLastArticleOnIssueUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets are locked to sensor-driven landscape before the content view is built.
        if (TabletUtils.shouldUseTabletFeatures(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(createView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The article id comes from a chain of calls on the selected page, and any null link
        // throws here. Then none of the three keys are written, and restoring falls back to its
        // defaults: TOC shown and empty ids.
        try {
            String articleId = multipleIssuePageScrollerView.getArticleViewPager().getSelectedPageView().getCurrentDataSourceItem().getArticleId();
            String issueId = multipleIssuePageScrollerView.getCurrentIssueId();
            outState.putBoolean(IS_SHOWING_TOC_INSTANCE_STATE, isShowingToc);
            outState.putString(CURRENT_ARTICLE_ID_INSTANCE_STATE, articleId);
            outState.putString(CURRENT_ISSUE_ID_INSTANCE_STATE, issueId);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The defaults match a fresh start: TOC mode and empty ids.
        isShowingToc = savedInstanceState.getBoolean(IS_SHOWING_TOC_INSTANCE_STATE, true);
        currentArticleId = savedInstanceState.getString(CURRENT_ARTICLE_ID_INSTANCE_STATE, "");
        currentIssueId = savedInstanceState.getString(CURRENT_ISSUE_ID_INSTANCE_STATE, "");
        // Only records the saved state. The actual restore happens later in the issue subscriber,
        // once issue data arrives.
        hasInstanceStateToRestore = true;
    }

    /**
     * Builds the view tree only once and returns the same container on later calls. The TOC is
     * added first, so the scroller, added later, draws above it; the TOC must also exist before
     * ViewTransitioner receives it. The back buttons need both views, and the fetch runs last so
     * its callbacks find every view in place.
     */
    public View createView() {
        if (viewsContainer == null) {

            viewsContainer = new RelativeLayout(this);
            createTOCView();
            createPageScrollerView();

            initBackbuttons();

            fetchPublication();
        }

        return viewsContainer;
    }

    private void createPageScrollerView() {
        multipleIssuePageScrollerView =
                new MultipleIssuePageScrollerView(MultipleIssueGridTOCActivity.this,
                        new Bundle());
        // The transitioner animates between the scroller and the TOC, using the window's decor
        // view as the shared container.
        ViewTransitioner viewTransitioner =
                new ViewTransitioner(multipleIssuePageScrollerView,
                        this.getWindow().getDecorView(), multipleIssueTOCView);
        multipleIssuePageScrollerView.setViewTransitioner(viewTransitioner);
        viewTransitioner.setArticleOpenAnimFinishedListener(getArticleOpenAnimFinishedListener());
        multipleIssuePageScrollerView.setPullToCloseListener(getPullToCLoseListener());
        viewsContainer.addView(multipleIssuePageScrollerView);
        // The scroller is laid out but hidden until an article is opened.
        multipleIssuePageScrollerView.setVisibility(View.INVISIBLE);
        MultipleIssuePageScrollerDropDownMenu pageScrollerDropDownMenu =
                (MultipleIssuePageScrollerDropDownMenu) multipleIssuePageScrollerView.findViewById(R.id.dropdown_menu);
        pageScrollerDropDownMenu.setMenuSectionChanged(getMenuSectionChanged());
        // Keeps the TOC grid's highlighted cell in step with every article page change.
        multipleIssuePageScrollerView.getArticleViewPager().addPageChangedListener(getPageChangedListener());
        multipleIssuePageScrollerView.setPullReleaseListener(getPullReleaseListener());
        multipleIssuePageScrollerView.setPullBeginListener(getPullBeginListener());
        multipleIssuePageScrollerView.setTransitionCancelClick(cancelClick);
    }

    private ArticleViewPager.PageChangedListener getPageChangedListener() {
        return new ArticleViewPager.PageChangedListener() {

            // Returning false keeps this listener registered for every later page change.
            @Override
            public boolean shouldBeRemovedOnCallback() {
                return false;
            }

            @Override
            public void onPageChanged(int newIndex) {
                // newIndex is not read; the index is taken from the pager's current selection
                // instead.
                multipleIssueTOCView.selectCorrectArticle(multipleIssuePageScrollerView.getArticleIdForIndex(multipleIssuePageScrollerView.getArticleViewPager().getSelectedPageIndex()),
                        multipleIssuePageScrollerView.getIndexOfIssue());

            }
        };
    }

    private ViewTransitioner.ArticleOpenAnimFinishedListener getArticleOpenAnimFinishedListener() {
        return new ViewTransitioner.ArticleOpenAnimFinishedListener() {
            @Override
            public void onFinished() {
                // After the open animation ends, the TOC selection is synced to the article now
                // showing in the scroller.
                multipleIssueTOCView.selectCorrectArticle(multipleIssuePageScrollerView.getArticleIdForIndex(multipleIssuePageScrollerView.getArticleViewPager().getSelectedPageIndex()),
                        multipleIssuePageScrollerView.getIndexOfIssue());
            }
        };
    }

    public FlipXPullCloseTranslator.OnCloseListener getPullToCLoseListener() {
        return new FlipXPullCloseTranslator.OnCloseListener() {
            @Override
            public void onCloseEvent() {
                // Pull-to-close takes the same path as the back button, with a null view.
                backClick.onClick(null);
            }
        };
    }

    private void createTOCView() {
        multipleIssueTOCView = new MultipleIssueTOCView(this);
        multipleIssueTOCView.setPublicationEventListener(TOCEventsCallback);
        viewsContainer.addView(multipleIssueTOCView);
        // indexInitializeListener decides how an issue handed to the scroller is loaded, and is
        // called directly on intent-driven opens and restores.
        multipleIssueTOCView.setIndexInitializedListener(indexInitializeListener);
    }

    private void initBackbuttons() {
        multipleIssuePageScrollerView
                .findViewById(R.id.dropdownmenu_appbar_backbutton)
                .setOnClickListener(backClick);
        multipleIssueTOCView
                .findViewById(R.id.toc_backbutton)
                .setOnClickListener(backClick);

    }

    /**
     * Closes the article once the TOC has been laid out, then removes itself so later layout
     * passes do not close it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener getCloseArticleOnLayoutListener(final String selectedArticle) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MultipleIssueGridTOCActivity.this.closeArticle(selectedArticle);
                multipleIssueTOCView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        };
    }

    /**
     * Looks up the TOC cell for the article. If the cell is found, the scroller animates back into
     * it; if not, the scroller is hidden at once. TOC mode is set in both cases.
     */
    private void closeArticle(String selectedArticle){
        View selectedArticleView = ArticleGroupViewListAdapter.getSelectedArticleView(selectedArticle, multipleIssueTOCView);
        if (selectedArticleView != null) {
            multipleIssuePageScrollerView.doExitAnimation(selectedArticleView);
        } else {
            multipleIssuePageScrollerView.setVisibility(View.GONE);
        }
        isShowingToc = true;
    }

    /**
     * Reports the TOC opening for the issue at the grid's selected index. That index must be
     * within publication.getIssues(), or get throws.
     */
    private void logDidOpenTableOfContent(Publication publication) {
        List<IssueSummary> issueSummaries = publication.getIssues();
        int selectedIndex = multipleIssueTOCView.getSelectedIndex();
        IssueSummary issueSummary = issueSummaries.get(selectedIndex);

        ServiceFactory.getStatisticsService().didOpenTableOfContentsForIssue(
                publication.getId(),
                issueSummary.getId(),
                issueSummary.getTitle(),
                issueSummary.getIssueDate());
    }

    private void logDidCloseTableOfContent() {
        ServiceFactory.getStatisticsService().didCloseTableOfContentsForIssue();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rules as the on-screen back buttons.
        backClick.onClick(null);
    }

    private void fetchPublication() {

        // Each call starts a new request and replaces the publicationSubscription reference.
        Observable<PublicationResponse> publicationObservable = ServiceFactory.getPublicationService().getPublicationById(getIntent().getStringExtra("pubId"));
        publicationSubscription = publicationObservable.subscribe(getSubscriber());
    }

    @Override
    public void onPause() {
        // The close is logged only in TOC mode, which pairs with the open that onResume logs in
        // the same mode.
        if (isShowingToc) {
            logDidCloseTableOfContent();
        }

        // Assumes onCreate already started a fetch, so publicationSubscription is not null here.
        publicationSubscription.unsubscribe();
        for (Subscription issueSubscription : subscribingToIssuesWithId.values()) {
            issueSubscription.unsubscribe();
        }
        // Clearing the map matters: later subscribeToIssue calls then start fresh requests instead
        // of skipping ids as already requested.
        subscribingToIssuesWithId.clear();

        multipleIssuePageScrollerView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a publication loaded, the TOC refreshes its issue subscriptions. Without one, a
        // fetch is restarted only if the old request was cancelled, for example by onPause; a
        // request still in flight is left alone.
        if (publication != null) {
            multipleIssueTOCView.updateSubscriptionList(false);
            if (isShowingToc) {
                logDidOpenTableOfContent(publication);
            }
        } else if (publicationSubscription.isUnsubscribed()) {
            fetchPublication();
        }
        multipleIssuePageScrollerView.onResume();
    }

    /**
     * Receives the TOC view's requests: loading data, cancelling downloads and opening articles.
     */
    public MultipleIssueTOCView.PublicationEventListener TOCEventsCallback =
            new MultipleIssueTOCView.PublicationEventListener() {
                @Override
                public void fetchPublication() {
                    MultipleIssueGridTOCActivity.this.fetchPublication();
                }

                @Override
                public void subscribeToIssueById(String pubId, final String issueId, boolean force) {
                    subscribeToIssue(pubId, issueId, force);
                }

                @Override
                public void makeSureIssueGetsDownloaded(MultipleIssueGridTOCAdapter.PublicationWrapper publicationWrapper) {
                    MultipleIssueGridTOCActivity.this.makeSureIssueGetsDownloaded(publicationWrapper);
                }

                @Override
                public void onArticleSelected(String issueId, String articleId, View pv) {
                    // Ignored while the scroller is already visible. The article is selected
                    // before the scroller appears, so it opens on that page. pv is the grid cell
                    // the enter animation grows from and is null on intent-driven opens and
                    // restores.
                    if (multipleIssuePageScrollerView.getVisibility() != View.VISIBLE) {
                        logDidCloseTableOfContent();
                        multipleIssuePageScrollerView.selectArticleId(articleId);
                        if (!doNotAnimateBetweenTOCandArticles) {
                            multipleIssuePageScrollerView.doEnterAnimation(false, pv);
                        } else {
                            multipleIssuePageScrollerView.setVisibility(View.VISIBLE);
                            multipleIssuePageScrollerView.doEnterAnimationFadeIn();
                        }

                        doNotAnimateBetweenTOCandArticles = false;

                        multipleIssueTOCView.doExitAnimation();
                        isShowingToc = false;
                    }
                }

                @Override
                public void unSubscribeToIssueById(String issueId) {
                    if (subscribingToIssuesWithId.containsKey(issueId)) {
                        // Cancels the download and forgets it, so a later request for this issue
                        // starts anew.
                        subscribingToIssuesWithId.get(issueId).unsubscribe();
                        subscribingToIssuesWithId.remove(issueId);
                    }
                }

                @Override
                public void onArticleTapUp() {
                    multipleIssuePageScrollerView.getViewTransition().showTouchOverlayView();
                }
            };

    /**
     * Issue callbacks are moved to the UI thread with runOnUiThread because they touch views.
     * Errors are reported to the TOC under the issue id that was requested.
     */
    private Subscriber<IssueResponse> getIssueSubscriber(final String issueId) {
        return new Subscriber<IssueResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(final Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        multipleIssueTOCView.onIssueError(issueId, e.getMessage());
                    }
                });
            }

            @Override
            public void onNext(final IssueResponse issueResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A response with the same issue id and hash as a stored one is ignored
                        // entirely.
                        if (!allreadyHaveIssue(issueResponse)) {
                            if(!hasInstanceStateToRestore) {
                                openArticleDirectlyOnIssueUpdate(issueResponse);
                            }
                            downloadedIssueResponses.add(issueResponse);
                            // The first new issue after a restore posts a seek to the saved
                            // section, and this happens only once.
                            if (hasInstanceStateToRestore && !hasSeekedToSavedInstanceTocAndArticlePosition) {
                                seekToSavedInstanceTocAndArticlePosition();
                                hasSeekedToSavedInstanceTocAndArticlePosition = true;
                            } else if (isShowingToc) {
                                multipleIssueTOCView.onIssueUpdated(issueResponse);
                            }

                            // When the saved issue itself arrives, the restore completes and the
                            // flag is cleared, which also re-enables intent-driven opening. Any
                            // other issue simply updates the grid.
                            if (issueResponse.getIssue().getId().equals(currentIssueId) && hasInstanceStateToRestore) {
                                hasInstanceStateToRestore = false;
                                restoreTocAndArticleViewFromInstanceState(issueResponse);
                            } else {
                                multipleIssueTOCView.onIssueUpdated(issueResponse);
                            }

                            // Split touches are turned off across the whole window after each
                            // issue update.
                            SplitTouchHelper.disableSpitTouches((ViewGroup) getWindow().getDecorView());
                        }
                    }
                });
            }
        };
    }

    /**
     * Without force, an existing request for the id means nothing happens. With force, the old
     * request is cancelled and the new one takes its map entry.
     */
    private void subscribeToIssue(String pubId, String issueId, boolean force) {
        if (!force && subscribingToIssuesWithId.containsKey(issueId)) {
            return;
        }

        if (subscribingToIssuesWithId.containsKey(issueId)) {
            subscribingToIssuesWithId.get(issueId).unsubscribe();
        }

        Observable<IssueResponse> issueObservable = ServiceFactory.getIssueService().getIssueById(pubId, issueId);
        Subscription issueSubscription = issueObservable.subscribe(getIssueSubscriber(issueId));
        subscribingToIssuesWithId.put(issueId, issueSubscription);
    }

    public String toString() {
        String stringRepresentation = "";
        for (int i = 0; i < subscribingToIssuesWithId.size(); i++) {
            stringRepresentation = stringRepresentation + " " + subscribingToIssuesWithId.get(i);
        }
        return stringRepresentation;
    }

    /**
     * Marks the cell as loading and subscribes only when no request exists for its issue, so
     * repeated calls for the same issue start one download.
     */
    private void makeSureIssueGetsDownloaded(MultipleIssueGridTOCAdapter.PublicationWrapper publicationWrapper) {
        if (!subscribingToIssuesWithId.containsKey(publicationWrapper.getIssueSummary().getId())) {
            publicationWrapper.setLoadingState(MultipleIssueGridTOCAdapter.LoadingState.LOAD_IN_PROGRESS);
            subscribeToIssue(publicationWrapper.getIssueSummary().getPublicationId(), publicationWrapper.getIssueSummary().getId(), false);
        }

    }

    /**
     * Handles the publication request. onError reports only when no publication is loaded yet, so
     * a failed refresh keeps the current one on screen.
     */
    private Subscriber<PublicationResponse> getSubscriber() {
        return new Subscriber<PublicationResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (publication == null) {
                    multipleIssueTOCView.onPublicationError();
                }
            }

            @Override
            public void onNext(PublicationResponse publicationResponse) {

                // The TOC opening is logged only on the first delivered publication.
                if (publication == null) {
                    logDidOpenTableOfContent(publicationResponse.getPublication());
                }
                // Assigned before the UI runnable is posted, and the runnable reads the field when
                // it runs.
                publication = publicationResponse.getPublication();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        multipleIssueTOCView.onPublicationUpdated(publication);
                        multipleIssuePageScrollerView.onPublicationUpdated(publication);

                        // Cancelled after the first delivery, so each fetch feeds the views at
                        // most one publication.
                        publicationSubscription.unsubscribe();
                    }
                });
            }
        };
    }

    /**
     * Rebuilds the saved view: the TOC gets the issue, and a posted runnable then selects the
     * saved article's cell. In TOC mode the scroller is hidden. Otherwise the issue is loaded into
     * the scroller and the saved article opens with a fade, without any cell animation.
     */
    private void restoreTocAndArticleViewFromInstanceState(IssueResponse issueResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                multipleIssueTOCView.onIssueUpdated(issueResponse);

                multipleIssueTOCView.post(new Runnable() {
                    @Override
                    public void run() {
                        multipleIssueTOCView.selectCorrectArticle(currentArticleId, multipleIssuePageScrollerView.getIndexOfIssue(currentIssueId));
                    }
                });

                if (isShowingToc) {
                    multipleIssuePageScrollerView.setVisibility(View.GONE);
                } else {
                    indexInitializeListener.onIndexRefreshed(issueResponse);
                    doNotAnimateBetweenTOCandArticles = true;
                    TOCEventsCallback.onArticleSelected(currentIssueId, currentArticleId, null);
                }
            }
        });
    }

    /**
     * Posted to the TOC view so the section is selected only after its queued layout work has run.
     */
    private void seekToSavedInstanceTocAndArticlePosition() {
        multipleIssueTOCView.post(new Runnable() {
            @Override
            public void run() {
                multipleIssueTOCView.selectSectionWithId(currentIssueId, currentArticleId);
            }
        });
    }

    /**
     * Compares against every stored response. A match needs both the same issue id and the same
     * hash, so a changed hash counts as new data.
     */
    private boolean allreadyHaveIssue(IssueResponse newissueResponse) {
        for (IssueResponse issueResponse : downloadedIssueResponses) {
            if (issueResponse.getIssue().getId().equals(newissueResponse.getIssue().getId()) && issueResponse.getHash().equals(newissueResponse.getHash())) {
                return true;
            }
        }
        return false;
    }

    private void openArticleDirectlyOnIssueUpdate(final IssueResponse issueResponse) {
        // Runs once, when the issue named by the "issueId" extra arrives. The issue is always
        // loaded into the scroller. The article opens, with a fade instead of a cell animation,
        // only if "articleId" is also given.
        if (getIntent().getStringExtra("issueId") != null && (!articleHasBeenStartedAutomatically && getIntent().getStringExtra("issueId").equals(issueResponse.getIssue().getId()))) {
            articleHasBeenStartedAutomatically = true;
            multipleIssueTOCView.post(new Runnable() {
                @Override
                public void run() {
                    indexInitializeListener.onIndexRefreshed(issueResponse);
                    if (getIntent().getStringExtra("articleId") != null) {
                        doNotAnimateBetweenTOCandArticles = true;
                        TOCEventsCallback.onArticleSelected(issueResponse.getIssue().getId(), getIntent().getStringExtra("articleId"), null);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Both fields are null-checked because onDestroy can follow a failed or partial setup.
        if (publicationSubscription != null) {
            publicationSubscription.unsubscribe();
        }

        if (multipleIssuePageScrollerView != null) {
            multipleIssuePageScrollerView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Handles the user picking another issue from the scroller's dropdown. It syncs the TOC
     * section, shows a loading view if the scroller is visible and re-targets the dropdown to the
     * new section.
     */
    public MultipleIssuePageScrollerDropDownMenu.MenuSectionChanged getMenuSectionChanged() {
        return new MultipleIssuePageScrollerDropDownMenu.MenuSectionChanged() {
            @Override
            public void onSectionChanged(IssueSummary issueSummary, boolean selectLastArticle) {
                IssueResponse downloadedIssue = getDownloadedIssue(issueSummary.getId());
                multipleIssueTOCView.selectSectionWithId(issueSummary.getId(), null);
                if (multipleIssuePageScrollerView.getVisibility() == View.VISIBLE) {
                    multipleIssuePageScrollerView.showLoadingViewAnimated();
                }
                MultipleIssuePageScrollerDropDownMenu pageScrollerDropDownMenu =
                        (MultipleIssuePageScrollerDropDownMenu) multipleIssuePageScrollerView.findViewById(R.id.dropdown_menu);
                pageScrollerDropDownMenu.initWithPublication(publication, multipleIssueTOCView.getSectionIndexForIssue(issueSummary.getId()));
                // A downloaded issue is loaded now and its first or last article selected before
                // the pages reload. Otherwise the choice waits for indexInitializeListener.
                if (downloadedIssue != null) {
                    multipleIssuePageScrollerView.onIssueUpdated(downloadedIssue);
                    selectCorrectArticleAfterUpdate(selectLastArticle, downloadedIssue.getIssue());
                    multipleIssuePageScrollerView.reloadAllArticles();
                } else {
                    selectLastArticleOnIssueUpdate = selectLastArticle;
                }
            }
        };
    }

    /**
     * Chooses the last article when selectLastArticle is true, otherwise the first; for five
     * articles that is index 4 or 0. An issue with no articles makes get throw. The pending
     * request flag is cleared either way.
     */
    private void selectCorrectArticleAfterUpdate(boolean selectLastArticle, Issue issue) {
        if (selectLastArticle) {
            multipleIssuePageScrollerView.selectArticleId(issue.getArticles().get(issue.getArticles().size() - 1).getArticleId());
        } else {
            multipleIssuePageScrollerView.selectArticleId(issue.getArticles().get(0).getArticleId());
        }
        selectLastArticleOnIssueUpdate = false;
    }

    /**
     * Linear search by issue id that returns the first stored match, or null if the issue has not
     * been downloaded.
     */
    private IssueResponse getDownloadedIssue(String issueId) {
        for (IssueResponse issueResponse : downloadedIssueResponses) {
            if (issueId.equals(issueResponse.getIssue().getId())) {
                return issueResponse;
            }
        }
        return null;
    }

    public OverscrollWebView.OnPullReleaseListener getPullReleaseListener() {
        return new OverscrollWebView.OnPullReleaseListener() {
            @Override
            public void onPullRelease(float pullDistance, View v) {
                showDropDownMenu();
            }

            private void showDropDownMenu() {
                // With a 1 ms duration after a 200 ms delay, this is effectively a delayed jump of
                // the TOC dropdown back to x offset 0, undoing the shift made by the pull-begin
                // listener.
                ObjectAnimator headerSnapBack = ObjectAnimator.ofFloat(multipleIssueTOCView.getDropdownMenu(),
                        View.TRANSLATION_X, multipleIssueTOCView.getDropdownMenu().getTranslationX(), 0)
                        .setDuration(1);
                headerSnapBack.setStartDelay(200);
                headerSnapBack.start();
            }
        };
    }

    public OverscrollWebView.OnPullBeginListener getPullBeginListener() {
        return new OverscrollWebView.OnPullBeginListener() {
            @Override
            public void onPullBegin(View v) {
                hideDropdownMenu();
            }

            private void hideDropdownMenu() {
                // Moves the TOC dropdown right by its own width while a pull is in progress.
                multipleIssueTOCView.getDropdownMenu().setTranslationX(multipleIssueTOCView.getDropdownMenu().getWidth());
            }

        };
    }

    /**
     * Loads an issue into the scroller. For a different issue it re-targets the dropdown, updates
     * and reloads every page, then selects the first or last article according to
     * selectLastArticleOnIssueUpdate. For the current issue it reloads every page except the
     * selected one, so the reader keeps their place.
     */
    public VerticalListViewPager.IndexRefreshedListener indexInitializeListener = new VerticalListViewPager.IndexRefreshedListener() {
        @Override
        public void onIndexRefreshed(IssueResponse issueResponse) {
            if (this != null && multipleIssuePageScrollerView != null) {
                if (isNewIssue(issueResponse)) {
                    MultipleIssuePageScrollerDropDownMenu pageScrollerDropDownMenu =
                            (MultipleIssuePageScrollerDropDownMenu) multipleIssuePageScrollerView.getPageScrollerDropdownMenu();
                    pageScrollerDropDownMenu.initWithPublication(publication, multipleIssueTOCView.getSectionIndexForIssue(issueResponse.getIssue().getId()));
                    multipleIssuePageScrollerView.onIssueUpdated(issueResponse);
                    multipleIssuePageScrollerView.reloadAllArticles();
                    selectCorrectArticleAfterUpdate(selectLastArticleOnIssueUpdate, issueResponse.getIssue());
                } else {
                    multipleIssuePageScrollerView.onIssueUpdated(issueResponse);
                    multipleIssuePageScrollerView.reloadArticlesExceptSelected();
                }
                // In TOC mode the scroller is kept GONE even after it receives new content.
                if (isShowingToc && multipleIssuePageScrollerView.getVisibility() != View.GONE) {
                    multipleIssuePageScrollerView.setVisibility(View.GONE);
                }
            }

        }

        private boolean isNewIssue(IssueResponse issueResponse) {
            // An issue is new when its id differs from the scroller's current issue id.
            return !multipleIssuePageScrollerView.getCurrentIssueId().equals(issueResponse.getIssue().getId());
        }
    };
}
