/*
 * Hosts an issue's table of contents and its article pager stacked in one RelativeLayout, with
 * isShowingToc recording which is in front. Each onResume subscribes to the issue service, and
 * each non-empty response is pushed into both views on the UI thread, restores saved state and may
 * open the article named in the intent once. Back presses, the app-bar back buttons and
 * pull-to-close all go through backClick, which finishes only when the contents show with their
 * menu closed and otherwise hands off to cancelClick. Page changes keep the contents scrolled to
 * the current article, and opening or leaving the contents is logged to the statistics service.
 */
package com.calnoria.core.toc.singleissue.grid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.SplitTouchHelper;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.pagescroller.single.FlipXPullCloseTranslator;
import com.calnoria.core.pagescroller.single.SingleIssuePageScrollerDropDownMenu;
import com.calnoria.core.pagescroller.single.SingleIssuePageScrollerView;
import com.calnoria.core.pagescroller.single.ViewTransitioner;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

import no.velmetia.overscroll.OverscrollWebView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class ArticleGroupActivity extends Activity {

    public static final String ACTION_TAG = "article_group_view";
    /**
     * Milliseconds to wait after a pull is released before the dropdown menu snaps back and the
     * list header reappears.
     */
    private static final int HEADER_START_DELAY = 200;
    /**
     * Bundle keys under which onSaveInstanceState stores whether the contents were in front and
     * the pager's current article id.
     */
    public static final String IS_SHOWING_TOC_INSTANCE_STATE = "IS_SHOWING_TOC_INSTANCE_STATE";
    public static final String CURRENT_ARTICLE_ID_INSTANCE_STATE = "CURRENT_ARTICLE_ID_INSTANCE_STATE";
    private SingleIssuePageScrollerView singleIssuePageScrollerView;
    private SingleIssueTOCView singleissueTOCView;
    private Subscription issueSubscription;
    private IssueResponse issueResponse;
    /**
     * True while the contents list is the active view; it starts true because the pager stays
     * hidden until an article is chosen.
     */
    private boolean isShowingToc = true;
    /**
     * Stays null on a fresh start, which lets onNext skip the restore scroll; after a restore it
     * holds the saved id.
     */
    private String savedInstanceArticleId = null;

    private final View.OnClickListener backClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Finishes the activity only when the contents list is in front with its dropdown menu
            // closed; in every other case cancelClick closes a menu or returns from the article.
            if (isShowingToc && !singleissueTOCView.isMenuOpen()) {
                finish();
            } else {
                cancelClick.onClick(v);
            }
        }
    };

    private final View.OnClickListener cancelClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // In article mode the first press closes an open pager menu and only a later press
            // leaves the article; in contents mode it only closes an open contents menu and
            // otherwise does nothing.
            if (!isShowingToc) {
                SingleIssuePageScrollerDropDownMenu dropDownMenu = (SingleIssuePageScrollerDropDownMenu) singleIssuePageScrollerView.getPageScrollerDropdownMenu();
                if (dropDownMenu.isMenuOpen()) {
                    dropDownMenu.closeMenu();
                } else {
                    // issueResponse stays null until a non-empty issue arrives, so no open event
                    // is logged before then.
                    if (issueResponse != null) {
                        logDidOpenTableOfContent(issueResponse);
                    }
                    // The pager reports the article it was showing, and that id picks the contents
                    // row the exit animation targets; a null id leaves the mode unchanged.
                    String selectedArticle = singleIssuePageScrollerView.onBackPressed();
                    selectCorrectArticleInTOC(selectedArticle);
                }
            } else if(singleissueTOCView.isMenuOpen()) {
                singleissueTOCView.closeMenu();
            }
        }
    };

    /**
     * Set once the intent's article has been handled, so later updates of the same issue don't
     * open it again.
     */
    boolean articleHasBeenStartedAutomatically = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets are locked to landscape, following the sensor between the two landscape
        // directions.
        if (TabletUtils.shouldUseTabletFeatures(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }


        // Views must exist before the click listener and the back buttons below are attached to
        // them.
        createViews();

        singleissueTOCView.setArticleSummaryClickListener(getTOCListItemClickListener());

        initBackbuttons();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Any null along this chain, such as before a page is selected, throws a
        // NullPointerException that is caught; then neither key is written and a restore falls
        // back to showing the contents.
        try {
            String articleId = singleIssuePageScrollerView.getArticleViewPager().getSelectedPageView().getCurrentDataSourceItem().getArticleId();

            bundle.putBoolean(IS_SHOWING_TOC_INSTANCE_STATE, isShowingToc);
            bundle.putString(CURRENT_ARTICLE_ID_INSTANCE_STATE, articleId);
        } catch(NullPointerException npe) {
            // state is not saved when no article page is available
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults keep the contents in front when the keys were not saved; a missing article id
        // becomes an empty string rather than null.
        isShowingToc = savedInstanceState.getBoolean(IS_SHOWING_TOC_INSTANCE_STATE, true);
        savedInstanceArticleId = savedInstanceState.getString(CURRENT_ARTICLE_ID_INSTANCE_STATE, "");
    }

    private void initBackbuttons() {
        // Each view has its own app-bar back button, and both share backClick so the result
        // depends only on the current mode.
        singleIssuePageScrollerView.findViewById(R.id.dropdownmenu_appbar_backbutton).setOnClickListener(backClick);
        singleissueTOCView.findViewById(R.id.dropdownmenu_appbar_backbutton).setOnClickListener(backClick);
    }

    private void selectCorrectArticleInTOC(final String selectedArticle) {
        if (selectedArticle != null) {
            // The list is made visible first and the lookup is posted, so it runs after the
            // visibility change is handled; an on-screen row receives the exit animation,
            // otherwise doEnterAnimationFadeIn is used.
            singleissueTOCView.setVisibility(View.VISIBLE);

            singleissueTOCView.post(new Runnable() {

                @Override
                public void run() {
                    View articleView = ArticleGroupViewListAdapter.getSelectedArticleView(selectedArticle, singleissueTOCView);

                    if (articleView != null) {
                        // Alpha 0 hides the real row while the pager animates back into its place.
                        articleView.setAlpha(0);
                        singleIssuePageScrollerView.doExitAnimation(articleView);
                    } else {
                        singleIssuePageScrollerView.doEnterAnimationFadeIn();
                    }
                }
            });

            // The mode flips at once, before the posted animation has run.
            isShowingToc = true;
        }
    }

    private ArticleSummaryClickListener getTOCListItemClickListener() {
        return new ArticleSummaryClickListener() {

            @Override
            public void onArticleClick(String id, View view) {
                // Ignored while the pager is already visible, so a tap during an open article does
                // not restart the transition.
                if (singleIssuePageScrollerView.getVisibility() != View.VISIBLE) {
                    logDidCloseTableOfContent();
                    singleIssuePageScrollerView.selectArticleId(id);
                    singleIssuePageScrollerView.setVisibility(View.INVISIBLE);

                    // A null view means the call came from code rather than a tapped row, the
                    // state restore in onNext or the intent auto-open, so the list is scrolled to
                    // the article and the pager fades in instead of growing from a row.
                    if (view == null) {
                        singleissueTOCView.scrollToArticle(id);
                        singleIssuePageScrollerView.doEnterAnimationFadeIn();
                    } else {
                        singleIssuePageScrollerView.doEnterAnimation(false, view);
                    }

                    isShowingToc = false;
                }
            }

            @Override
            public void onArticleLongClick(String id, View view) {

            }

            @Override
            public void onTapRelease(View view) {
                // A released tap shows the pager's touch overlay only while the contents are in
                // front.
                if (singleIssuePageScrollerView.getVisibility() != View.VISIBLE) {
                    singleIssuePageScrollerView.getViewTransition().showTouchOverlayView();
                }
            }
        };
    }

    private void createViews() {
        // The contents list is added first and the full-size pager second, so the pager is drawn
        // above it.
        RelativeLayout root = new RelativeLayout(ArticleGroupActivity.this);
        singleissueTOCView = new SingleIssueTOCView(ArticleGroupActivity.this);
        root.addView(singleissueTOCView);
        setContentView(root);
        initPageScrollerView();
        root.addView(singleIssuePageScrollerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With splitting off, a multi-touch gesture is not divided between the contents and the
        // pager.
        root.setMotionEventSplittingEnabled(false);
    }

    private void initPageScrollerView() {
        // The pager is built from the launch intent's extras, and the transitioner ties it to the
        // decor view and the contents list for the open and close animations.
        singleIssuePageScrollerView = new SingleIssuePageScrollerView(this, getIntent().getExtras());
        ViewTransitioner viewTransitioner = new ViewTransitioner(singleIssuePageScrollerView, getWindow().getDecorView(), singleissueTOCView);
        viewTransitioner.setArticleOpenAnimFinishedListener(getArticleOpenAnimFinishedListener());
        singleIssuePageScrollerView.setViewTransitioner(viewTransitioner);
        singleIssuePageScrollerView.setPullToCloseListener(getPullToCLoseListener());
        // Hidden until an article is opened; onNext sets it GONE while the contents are in front.
        singleIssuePageScrollerView.setVisibility(View.INVISIBLE);
        ArticleViewPager.PageChangedListener pageChangedListener = getPageChangedListener();
        singleIssuePageScrollerView.getArticleViewPager().addPageChangedListener(pageChangedListener);
        singleIssuePageScrollerView.setPullReleaseListener(getPullReleaseListener());
        singleIssuePageScrollerView.setPullBeginListener(getPullBeginListener());
        singleIssuePageScrollerView.setTransitionCancelClick(cancelClick);
    }

    private OverscrollWebView.OnPullBeginListener getPullBeginListener() {
        return new OverscrollWebView.OnPullBeginListener() {
            @Override
            public void onPullBegin(View view) {
                hideListeheaders();
            }
        };
    }

    private void hideListeheaders() {
        // While an article is pulled, the contents dropdown menu is moved one view width to the
        // right, out of sight.
        singleissueTOCView.getDropDownMenu().setTranslationX(singleissueTOCView.getWidth());
        singleissueTOCView.hideListHeader();
    }

    private OverscrollWebView.OnPullReleaseListener getPullReleaseListener() {
        return new OverscrollWebView.OnPullReleaseListener() {
            @Override
            public void onPullRelease(float v, View view) {
                showListHeaders();
            }

            private void showListHeaders() {
                // A 1 ms animation, started after HEADER_START_DELAY ms, snaps the menu from its
                // current offset back to 0; the list header is shown only when it ends.
                ObjectAnimator listHeaderTopCollpase = ObjectAnimator.ofFloat(singleissueTOCView.getDropDownMenu(), View.TRANSLATION_X, singleissueTOCView.getDropDownMenu().getTranslationX(), 0).setDuration(1);
                listHeaderTopCollpase.setStartDelay(HEADER_START_DELAY);
                listHeaderTopCollpase.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        singleissueTOCView.showListHeader();
                    }
                });
                listHeaderTopCollpase.start();
            }


        };
    }

    private ViewTransitioner.ArticleOpenAnimFinishedListener getArticleOpenAnimFinishedListener() {
        return new ViewTransitioner.ArticleOpenAnimFinishedListener() {
            @Override
            public void onFinished() {
                // When the open animation ends, the list is scrolled to the article at the pager's
                // selected index.
                singleissueTOCView.scrollToArticle(singleIssuePageScrollerView.getArticleIdForIndex(singleIssuePageScrollerView.getArticleViewPager().getSelectedPageIndex()));
            }
        };
    }

    private ArticleViewPager.PageChangedListener getPageChangedListener() {
        return new ArticleViewPager.PageChangedListener() {

            @Override
            public boolean shouldBeRemovedOnCallback() {
                // Returning false keeps this listener registered for every later page change.
                return false;
            }

            @Override
            public void onPageChanged(int index) {
                singleissueTOCView.scrollToArticle(singleIssuePageScrollerView.getArticleIdForIndex(index));
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the on-screen back buttons and pull-to-close.
        backClick.onClick(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The issue is fetched again on every resume, since onPause drops the subscription.
        final String pubId = getIntent().getStringExtra("pubId");
        final String issueId = getIntent().getStringExtra("issueId");

        subscribeToIssue(pubId, issueId);

        if (singleIssuePageScrollerView != null) {
            singleIssuePageScrollerView.onResume();
        }

        // A listener is added on each resume; its retry cancels the current subscription and
        // subscribes again.
        addOnErrorRefreshListener(pubId, issueId);

        // Logs only when an issue is already loaded and the contents are in front; the first load
        // is logged from onNext instead.
        if (issueResponse != null && singleIssuePageScrollerView.getVisibility() != View.VISIBLE) {
            logDidOpenTableOfContent(issueResponse);
        }

    }

    private void addOnErrorRefreshListener(final String pubId, final String issueId) {
        singleissueTOCView.addOnErrorClickListener(new SingleIssueTOCView.OnErrorClickListener() {
            @Override
            public void onClicked() {
                issueSubscription.unsubscribe();
                subscribeToIssue(pubId, issueId);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing drops the subscription, and the close event pairs with the open event logged on
        // resume or first load.
        unsubscribeIssue();
        singleIssuePageScrollerView.onPause();

        if (issueResponse != null && singleIssuePageScrollerView.getVisibility() != View.VISIBLE) {
            logDidCloseTableOfContent();
        }
    }

    private Subscriber<IssueResponse> getSubscriber() {
        return new Subscriber<IssueResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // Loading stops and the message goes to the contents view, whose error click
                // listener resubscribes.
                throwable.printStackTrace();
                singleissueTOCView.onIssueFetchRemoteStop();
                singleissueTOCView.onIssueError(throwable.getMessage());
            }

            @Override
            public void onNext(final IssueResponse newIssueResponse) {
                singleissueTOCView.onIssueFetchRemoteStop();
                // A response whose issue has no articles is dropped; loading has already been
                // stopped above.
                if (newIssueResponse.getIssue().getArticles().size() > 0) {
                    // The open event is logged only for the first non-empty response.
                    if (issueResponse == null) {
                        logDidOpenTableOfContent(newIssueResponse);
                    }

                    issueResponse = newIssueResponse;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            singleIssuePageScrollerView.onIssueUpdated(issueResponse);
                            singleissueTOCView.onIssueUpdated(issueResponse);

                            // Non-null only after a state restore; the scroll is posted so it runs
                            // after the list has taken the new issue.
                            if (savedInstanceArticleId != null) {
                                singleissueTOCView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        singleissueTOCView.scrollToArticle(savedInstanceArticleId);
                                    }
                                });
                            }

                            // Restores the saved mode: with the contents in front the pager is
                            // hidden entirely; otherwise the contents are hidden and the saved
                            // article is reopened with a null view, so for a saved id "a1" it
                            // calls onArticleClick("a1", null) and fades in.
                            if (isShowingToc) {
                                singleIssuePageScrollerView.setVisibility(View.GONE);
                            } else {
                                singleissueTOCView.setVisibility(View.GONE);
                                getTOCListItemClickListener().onArticleClick(savedInstanceArticleId, null);
                            }

                            SplitTouchHelper.disableSpitTouches((ViewGroup) getWindow().getDecorView());

                            // Runs on every update but opens an article once at most, guarded by
                            // articleHasBeenStartedAutomatically.
                            openArticleDirectlyOnIssueUpdate(newIssueResponse.getIssue());
                        }

                    });
                }
            }
        };
    }

    private void openArticleDirectlyOnIssueUpdate(Issue newIssue) {
        // Acts only when the response belongs to the intent's issueId and nothing was opened yet;
        // the flag is set before the articleId check, so an intent without articleId also ends
        // further attempts.
        if (getIntent().getStringExtra("issueId") != null && !articleHasBeenStartedAutomatically && getIntent().getStringExtra("issueId").equals(newIssue.getId())) {
            articleHasBeenStartedAutomatically = true;
            singleissueTOCView.post(new Runnable() {

                @Override
                public void run() {
                    if (getIntent().getStringExtra("articleId") != null)
                        getTOCListItemClickListener().onArticleClick(getIntent().getStringExtra("articleId"), null);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Drops the subscription and tears down the pager before the activity itself is destroyed.
        unsubscribeIssue();
        if (singleIssuePageScrollerView != null) {
            singleIssuePageScrollerView.destroy();
        }
        super.onDestroy();
    }

    private void logDidOpenTableOfContent(final IssueResponse issueResponse) {
        Issue issue = issueResponse.getIssue();
        // Reports the issue's publication id, id, title and date each time the contents are
        // opened.
        ServiceFactory.getStatisticsService().didOpenTableOfContentsForIssue(issue.getPublicationId(), issue.getId(), issue.getTitle(), issue.getIssueDate());
    }

    private void logDidCloseTableOfContent() {
        ServiceFactory.getStatisticsService().didCloseTableOfContentsForIssue();
    }

    public FlipXPullCloseTranslator.OnCloseListener getPullToCLoseListener() {
        return new FlipXPullCloseTranslator.OnCloseListener() {
            @Override
            public void onCloseEvent() {
                // A completed pull-to-close behaves exactly like a back press.
                backClick.onClick(null);
            }
        };
    }

    private void subscribeToIssue(String pubId, String issueId) {
        // The previous subscription is cancelled first, so at most one fetch delivers into the
        // views at a time.
        unsubscribeIssue();
        Observable<IssueResponse> issueObservable = ServiceFactory.getIssueService().getIssueById(pubId, issueId);
        issueSubscription = issueObservable.subscribe(getSubscriber());
    }

    private void unsubscribeIssue() {
        // Null until the first subscribe; unsubscribing an already finished RxJava subscription
        // has no effect.
        if (issueSubscription != null) {
            issueSubscription.unsubscribe();
        }
    }
}
