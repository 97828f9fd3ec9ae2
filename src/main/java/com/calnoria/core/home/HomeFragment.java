/*
 * Loads a named home screen configuration from a service, builds views from it, and lets the user
 * open an article into a page scroller and close it again. onCreateView inflates the layout and
 * starts fetchHomeScreens only once, then reuses the layout on later calls. Results are posted to
 * the UI thread and, if needed, wait for the first layout before the views are torn down and
 * rebuilt: weighted horizontal rows on tablets, one entry after another on phones. Views that are
 * HomeScreenSubscribable are kept in a list that onResume and onPause subscribe and unsubscribe.
 * The isShowingWebView flag ties article clicks to backClick, which the back button, pull-to-close
 * and the activity back press all go through.
 */
package com.calnoria.core.home;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnoria.core.ActionManager;
import com.calnoria.core.MainActivity;
import com.calnoria.core.R;
import com.calnoria.core.common.utils.SplitTouchHelper;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.common.utils.tapstate.TapStateUtil;
import com.calnoria.core.menu.SelectMenuItemOnCreationFragment;
import com.calnoria.core.pagescroller.single.FlipXPullCloseTranslator;
import com.calnoria.core.pagescroller.single.SingleIssuePageScrollerView;
import com.calnoria.core.pagescroller.single.ViewTransitioner;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupViewListAdapter;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.exceptions.NetworkException;
import com.calnoria.services.implementations.exceptions.ServerException;
import com.calnoria.services.implementations.exceptions.ServiceException;
import com.calnoria.services.implementations.exceptions.TimeoutException;
import com.calnoria.services.implementations.responses.HomeScreenResponse;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.interfaces.HomeScreenService;
import com.calnoria.services.model.config.HomeScreen;
import com.calnoria.services.model.config.HomeScreenView;
import com.calnoria.services.model.config.HomeScreens;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class HomeFragment extends SelectMenuItemOnCreationFragment {

    public static final String ACTION_TAG = "home";
    /**
     * Key in the arguments bundle that holds the home screen name; getHomeScreenViews, onResume
     * and onPause all read it.
     */
    private static final String ACTION_PARAM_HOMESCREEN_NAME = "name";

    /**
     * Filled while views are built, subscribed in onResume, unsubscribed in onPause, and
     * unsubscribed then cleared before each rebuild.
     */
    private List<HomeScreenSubscribable> homeScreenSubscribables = new ArrayList<>();

    private ViewGroup rootView;
    private LinearLayout homeScreenViewContainer;
    private ProgressBar progressBar;
    private View scrollView;
    /**
     * Kept so onDestroy can unsubscribe; a retry from the error view assigns the new subscription
     * here.
     */
    private Subscription homescreensSubscription;
    private SingleIssuePageScrollerView singleIssuePageScrollerView;
    /**
     * True from an article click until backClick finishes closing; a second click while true is
     * ignored, and backClick does nothing while false.
     */
    private boolean isShowingWebView = false;
    private TextView header;

    /**
     * Keys into each view's layout map, choosing which width getViewWidth returns.
     */
    private static final String FORMAT_TABLET = "tablet";
    private static final String FORMAT_MOBILE = "mobile";

    private View errorView;
    private TextView errorHeaderView;
    private TextView errorDescriptionView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout outlives view recreation, so inflation, view lookup and the first fetch
        // happen only the first time; later calls reuse the built views without fetching again.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);

            initMenuButton(rootView);
            findViewsById(rootView);
            // Must follow findViewsById, because the ViewTransitioner it creates takes scrollView.
            initPageScrollerView();
            // The arguments are expected to carry "headerText" as well as the screen name.
            Bundle bundle = getArguments();
            if (header != null) {
                header.setText(bundle.getString("headerText"));
            }

            fetchHomeScreens();
        } else {
            // Reuse the existing layout; remove it from the old parent, if it still has one, so it
            // can be attached again
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }


        // Runs on both branches, so reused layouts get the tap state applied again.
        TapStateUtil.applyTapstateToClickables(rootView, TapStateUtil.getDefaultTapStateFactory());
        return rootView;
    }

    private void initPageScrollerView() {
        singleIssuePageScrollerView = (SingleIssuePageScrollerView) rootView.findViewById(R.id.pageScrollerView);
        singleIssuePageScrollerView.setViewTransitioner(new ViewTransitioner(singleIssuePageScrollerView, rootView, scrollView));
        // Pull-to-close and the transition cancel click both route into backClick, so every close
        // path shares one set of state changes.
        singleIssuePageScrollerView.setPullToCloseListener(getPullToCLoseListener());
        singleIssuePageScrollerView.setTransitionCancelClick(backClick);
        initBackbuttons();
    }

    /**
     * Chooses the error texts by exception class. A ServiceException that is none of the three
     * handled subclasses leaves the texts as they were; any other Throwable gets the general
     * texts.
     */
    private void initErrorView(final Throwable throwable) {
        if (throwable instanceof ServiceException) {
            ServiceException serviceException = (ServiceException) throwable;
            if (serviceException instanceof NetworkException) {
                this.errorHeaderView.setText(this.getResources().getString(R.string.error_view_network_main));
                this.errorDescriptionView.setText(this.getResources().getString(R.string.error_view_network_sub));
            } else if (serviceException instanceof TimeoutException) {
                this.errorHeaderView.setText(this.getResources().getString(R.string.error_view_timeout_main));
                this.errorDescriptionView.setText(this.getResources().getString(R.string.error_view_timeout_sub));
            } else if (serviceException instanceof ServerException) {
                this.errorHeaderView.setText(this.getResources().getString(R.string.error_view_server_main));
                this.errorDescriptionView.setText(this.getResources().getString(R.string.error_view_server_sub));
            }
        } else {
            this.errorHeaderView.setText(this.getResources().getString(R.string.error_view_main_general));
            this.errorDescriptionView.setText(this.getResources().getString(R.string.error_view_sub_general));
        }

        // Tapping the error view retries: it hides the error, shows the progress bar and starts a
        // new fetch.
        this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                fetchHomeScreens();
            }
        });

    }

    private void findViewsById(ViewGroup rootView) {
        homeScreenViewContainer = (LinearLayout) rootView.findViewById(R.id.homeViewContainer);
        scrollView = rootView.findViewById(R.id.fragment_home_scrollview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        errorView = rootView.findViewById(R.id.error_layout);
        errorHeaderView = (TextView) rootView.findViewById(R.id.error_layout_header);
        errorDescriptionView = (TextView) rootView.findViewById(R.id.error_layout_description);
        header = (TextView) rootView.findViewById(R.id.topbar_header);
    }

    /**
     * The menu button only sends a local broadcast with the action "TOGGLE_MENU_INTENT"; the
     * fragment does not toggle anything itself.
     */
    private void initMenuButton(ViewGroup rootView) {
        View menuButton = rootView.findViewById(R.id.topbar_menu_button);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("TOGGLE_MENU_INTENT");
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
                broadcastManager.sendBroadcast(intent);
            }
        });
    }

    /**
     * Each call subscribes anew. onCompleted is empty, so the progress bar is cleared only by
     * onNext or onError.
     */
    private void fetchHomeScreens() {
        HomeScreenService homescreenService = ServiceFactory.getHomeScreenService();
        Observable<HomeScreenResponse> homescreensObservable = homescreenService.getHomeScreens();

        homescreensSubscription = homescreensObservable.subscribe(new Subscriber<HomeScreenResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(final Throwable e) {
                Log.e("HomeFragment", "onError: " + e.getMessage());
                // A null activity means the fragment is detached, so the result is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error view replaces the content only when no views have been
                            // built yet; an error after a successful result leaves the existing
                            // views on screen.
                            if (homeScreenViewContainer.getChildCount() == 0) {
                                initErrorView(e);
                                progressBar.setVisibility(View.INVISIBLE);
                                errorView.setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.fragment_home_scrollview).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onNext(final HomeScreenResponse homeScreenServiceResponse) {
                // Every emission rebuilds the whole home screen through showHomeScreenViews, so a
                // service that emits more than once replaces the views each time.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                // Read fresh inside the Runnable, because the view may have
                                // changed between posting and running.
                                View rootView = getView(); // Get view from fragment when last Runnable is run
                                // Building the rows needs the real width. If layout has not
                                // happened yet, the build is deferred to the first layout change.
                                if (hasLayout(rootView)) { // Check if rootView is laidOut yet
                                    // rootView.getWidth() will have correct value...
                                    HomeScreens homeScreens = homeScreenServiceResponse.getHomeScreens();
                                    showHomeScreenViews(homeScreens);
                                } else {
                                    rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                        @Override
                                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                            // Removed before building, so the rebuild runs once
                                            // and not on every later layout pass.
                                            view.removeOnLayoutChangeListener(this); // The view has been laid out, so we don't need to listen to layout changes anymore
                                            showHomeScreenViews(homeScreenServiceResponse.getHomeScreens());
                                        }
                                    });
                                }
                            }
                        }
                    });
                }


            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            private boolean hasLayout(View rootView) {
                // isLaidOut exists only from KitKat; on older versions a width above zero stands
                // in as the sign of a finished layout.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? rootView.isLaidOut() : rootView.getWidth() > 0;
            }

            private void showHomeScreenViews(HomeScreens homeScreens) {
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    // The page scroller is hidden only on the first build, while the container is
                    // still empty; on a rebuild its visibility is left alone, so an open article
                    // stays visible.
                    if (homeScreenViewContainer.getChildCount() == 0) {
                        singleIssuePageScrollerView.setVisibility(View.GONE);
                    }
                    showHomeScreen();
                    // Old views must be unsubscribed before the list is cleared, otherwise they
                    // would keep their updates running after removeAllViews drops them.
                    for (HomeScreenSubscribable oldSubscribable : homeScreenSubscribables) {
                        oldSubscribable.unsubscribe();
                    }
                    homeScreenSubscribables.clear();
                    homeScreenViewContainer.removeAllViews();

                    if (TabletUtils.shouldUseTabletFeatures(getActivity())) {
                        addHomeScreenViewsTablet(homeScreens);
                    } else {
                        addHomeScreenViews(homeScreens);
                    }

                }
            }

        });
    }

    /**
     * Packs views into horizontal rows by weight. For widths 0.5, 0.5, 1.0, 0.3 the result is a
     * row of two, a row of one, and a last row holding the 0.3 view, which is added after the
     * loop.
     */
    private void addHomeScreenViewsTablet(HomeScreens homeScreens) {
        List<HomeScreenView> homeScreenViews = getHomeScreenViews(homeScreens);
        float totalContainerWidthInWeight = 0;
        LinearLayout container = createContainer();

        // Height of the tallest view in the row being filled; reset whenever a row closes.
        int containerHeight = 0;
        for (int i = 0; i < homeScreenViews.size(); i++) {

            HomeScreenView homeScreenView = homeScreenViews.get(i);

            float viewWidth = getViewWidth(homeScreenView, FORMAT_TABLET);
            totalContainerWidthInWeight += viewWidth;
            View view = getHomeScreenView(homeScreenView);

            // Collected so onResume and onPause can start and stop their updates; the list is
            // cleared whenever the home screen views are rebuilt.
            if (view instanceof HomeScreenSubscribable) {
                homeScreenSubscribables.add((HomeScreenSubscribable) view);
            }

            // The width weight is the view's share of its row, so views with 0.5 and 0.5 split a
            // row evenly.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, viewWidth));
            // Views that do not implement HomeScreenViewInterface, such as the plain View
            // fallback for unknown types, do not contribute to the row height.
            int viewCalculatedHeight = view instanceof HomeScreenViewInterface ? ((HomeScreenViewInterface) view).getCalculatedHeight() : 0;
            if (viewCalculatedHeight > containerHeight) {
                containerHeight = viewCalculatedHeight;
            }
            container.addView(view);

            // Tablet rows are filled by layout weight: views are added until their widths sum to
            // at least 1.0, e.g. 0.5 + 0.5 or 0.33 + 0.33 + 0.34, then the row is closed. A row
            // that never reaches 1.0 at the end of the list is added after the loop.
            if (totalContainerWidthInWeight >= 1.0f) {
                // Give every view in the filled row the height of the tallest one
                for (int j = 0; j < container.getChildCount(); j++) {
                    View child = container.getChildAt(j);
                    if (child instanceof HomeScreenViewInterface) {
                        ((HomeScreenViewInterface) child).setHeight(containerHeight);
                    }

                }
                homeScreenViewContainer.addView(container);
                container = createContainer();
                totalContainerWidthInWeight = 0;
                containerHeight = 0;

                // The view that completes a row gets bg_home_right, including a single view of
                // width 1.0; all others get bg_home.
                view.setBackgroundResource(R.drawable.bg_home_right);
            } else {
                view.setBackgroundResource(R.drawable.bg_home);
            }
        }
        // A trailing row that never reached 1.0 is still shown, but its views keep their own
        // heights, since the equalising loop runs only when a row fills.
        if (container.getChildCount() > 0) {
            homeScreenViewContainer.addView(container);
        }
    }

    /**
     * Each tablet row is a new horizontal LinearLayout tied to the current activity.
     */
    private LinearLayout createContainer() {
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.HORIZONTAL);
        return container;
    }

    /**
     * Phone layout adds each view straight into homeScreenViewContainer with bg_home and the
     * mobile width as its weight, with no row grouping or height matching.
     */
    private void addHomeScreenViews(HomeScreens homeScreens) {
        List<HomeScreenView> homeScreenViews = getHomeScreenViews(homeScreens);
        for (int i = 0; i < homeScreenViews.size(); i++) {
            HomeScreenView homeScreenView = homeScreenViews.get(i);

            float viewWidth = getViewWidth(homeScreenView, FORMAT_MOBILE);
            View view = getHomeScreenView(homeScreenView);
            if (view instanceof HomeScreenSubscribable) {
                homeScreenSubscribables.add((HomeScreenSubscribable) view);
            }
            view.setBackgroundResource(R.drawable.bg_home);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, viewWidth));
            homeScreenViewContainer.addView(view);
        }
    }

    /**
     * True when the issue has at least one article; the coverflow callback uses it to decide
     * whether to feed the page scroller.
     */
    private boolean hasArticles(IssueResponse issueResponse) {
        return issueResponse.getIssue().getArticles().size() > 0;
    }

    /**
     * Looks up the configured screen by the name in the arguments; the map key must match that
     * name.
     */
    private List<HomeScreenView> getHomeScreenViews(HomeScreens homeScreens) {
        Bundle bundle = getArguments();
        HomeScreen hs = homeScreens.getHomeScreens().get(bundle.getString(ACTION_PARAM_HOMESCREEN_NAME));
        return hs.getViews();
    }

    private void showHomeScreen() {
        errorView.setVisibility(View.GONE);
        rootView.findViewById(R.id.fragment_home_scrollview).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the width stored under the given format, "tablet" or "mobile", in the view's layout
     * map.
     */
    private float getViewWidth(HomeScreenView homeScreenView, String format) {
        return homeScreenView.getViewLayout().get(format).getWidth();
    }

    /**
     * Type names match case-insensitively. An unknown type gets an empty View, so it still takes a
     * slot and its configured weight in the layout.
     */
    private View getHomeScreenView(HomeScreenView homeScreenView) {
        View view = null;
        String viewType = homeScreenView.getViewType();
        if (viewType.equalsIgnoreCase("articlecoverflow")) {
            view = getHomeScreenArticleCoverflowView(homeScreenView);
        } else if (viewType.equalsIgnoreCase("articleview")) {
            view = getHomeScreenArticleView(homeScreenView);
        } else if (viewType.equalsIgnoreCase("issueview")) {
            view = getHomeScreenIssueView(homeScreenView);
        } else {
            view = new View(getActivity());
        }
        return view;
    }

    /**
     * The publication is set when the view attaches to a window, not when it is built, and this is
     * repeated on every attach.
     */
    private HomeScreenIssueView getHomeScreenIssueView(final HomeScreenView homeScreenView) {
        final HomeScreenIssueView view = new HomeScreenIssueView(getActivity());
        view.setHeaderText(homeScreenView.getViewParams().get("headerText"));
        view.setMoreButtonText(homeScreenView.getViewParams().get("moreButtonText"));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                view.setPublication(homeScreenView.getViewParams().get("pubId"));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        return view;
    }

    /**
     * The issue is bound on attach, from the "pubId" and "issueId" params, and repeats on every
     * reattach.
     */
    private HomeScreenArticleView getHomeScreenArticleView(final HomeScreenView homeScreenView) {
        final HomeScreenArticleView view = new HomeScreenArticleView(getActivity());
        view.setHeaderText(homeScreenView.getViewParams().get("headerText"));
        view.setMoreButtonText(homeScreenView.getViewParams().get("moreButtonText"));

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                view.setIssue(homeScreenView.getViewParams().get("pubId"), homeScreenView.getViewParams().get("issueId"));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        return view;
    }

    private HomeScreenArticleCoverflowView getHomeScreenArticleCoverflowView(final HomeScreenView homeScreenView) {
        final HomeScreenArticleCoverflowView view = new HomeScreenArticleCoverflowView(getActivity());

        // The page listener lives in this attach listener, so the same instance registered on
        // attach is the one removed on detach.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            final ArticleViewPager.PageChangedListener listener = new ArticleViewPager.PageChangedListener() {
                @Override
                public boolean shouldBeRemovedOnCallback() {
                    // Returning false keeps the listener registered after each callback.
                    return false;
                }

                @Override
                public void onPageChanged(int pageIndex) {
                    // Paging in the article pager moves the coverflow selection, keeping the two
                    // in step.
                    view.setSelectedCoverflowItem(pageIndex);
                }
            };

            @Override
            public void onViewAttachedToWindow(View v) {
                String publicationId = homeScreenView.getViewParams().get("pubId");
                String issueId = homeScreenView.getViewParams().get("issueId");
                view.setIssue(publicationId, issueId);
                singleIssuePageScrollerView.getArticleViewPager().addPageChangedListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                singleIssuePageScrollerView.getArticleViewPager().removePageChangedListener(listener);
            }
        });
        view.setCoverFlowLoadedListener(coverFlowLoadedListener);
        return view;
    }

    /**
     * Shared by every coverflow view, so all of them open articles into the one page scroller.
     */
    private HomeScreenArticleCoverflowView.CoverInteractionListener coverFlowLoadedListener = new HomeScreenArticleCoverflowView.CoverInteractionListener() {
        @Override
        public void onCoverFlowLoadedListener(IssueResponse issueResponse) {
            // Issues without articles are not passed to the page scroller.
            if (hasArticles(issueResponse)) {
                singleIssuePageScrollerView.onIssueUpdated(issueResponse);
            }
        }

        @Override
        public void onArticleClickedListener(String articleId, IssueResponse issueResponse, View clickedView) {
            if (!isShowingWebView) {
                isShowingWebView = true;

                // The scroller is reloaded only when the clicked article is from another issue. It
                // must hold the right issue before selectArticleId runs.
                if (!singleIssuePageScrollerView.getCurrentIssueId().equals(issueResponse.getIssue().getId())) {
                    singleIssuePageScrollerView.onIssueUpdated(issueResponse);
                }
                addBackpressedListenerToActivity();
                singleIssuePageScrollerView.selectArticleId(articleId);
                showPageScroller(clickedView);
                // Split touches are turned off for the whole window while the article is open.
                SplitTouchHelper.disableSpitTouches((ViewGroup) getActivity().getWindow().getDecorView());
            }
        }

        @Override
        public void onArticleTapUp() {
            singleIssuePageScrollerView.getViewTransition().showTouchOverlayView();
        }

        private void showPageScroller(View clickedView) {
            singleIssuePageScrollerView.doEnterAnimation(true, clickedView);
            // The menu stays disabled while an article is open; backClick enables it again on
            // close.
            ActionManager.sendEnabledStateForMenu(getActivity(), false);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        // Paired with didExitHomeScreen in onPause, both keyed by the same screen name.
        ServiceFactory.getStatisticsService().didEnterHomeScreen(bundle.getString(ACTION_PARAM_HOMESCREEN_NAME));
        // Restarts updates stopped in onPause; the list is empty until the first build.
        for (HomeScreenSubscribable homeScreenSubscribable : homeScreenSubscribables) {
            homeScreenSubscribable.subscribe();
        }
        if (singleIssuePageScrollerView != null) {
            singleIssuePageScrollerView.onResume();
        }
    }

    @Override
    public void onPause() {
        Bundle bundle = getArguments();
        ServiceFactory.getStatisticsService().didExitHomeScreen(bundle.getString(ACTION_PARAM_HOMESCREEN_NAME));

        for (HomeScreenSubscribable homeScreenSubscribable : homeScreenSubscribables) {
            homeScreenSubscribable.unsubscribe();
        }
        singleIssuePageScrollerView.onPause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Null when no fetch has ever started; unsubscribing stops a late result from rebuilding
        // views during teardown.
        if (homescreensSubscription != null) {
            homescreensSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * The back button inside the page scroller closes the article through backClick.
     */
    private void initBackbuttons() {
        singleIssuePageScrollerView.findViewById(R.id.dropdownmenu_appbar_backbutton).setOnClickListener(backClick);
    }

    /**
     * Registered when an article opens and removed in backClick, so the activity routes back
     * presses here only while an article is shown.
     */
    private void addBackpressedListenerToActivity() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addBackpressedListener(activityBackPressed);
        }
    }

    private void removeBackpressedListenerToActivity() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).removeBackpressedListener(activityBackPressed);
        }
    }

    /**
     * Pull-to-close passes a null view to backClick, which never reads it.
     */
    public FlipXPullCloseTranslator.OnCloseListener getPullToCLoseListener() {
        return new FlipXPullCloseTranslator.OnCloseListener() {
            @Override
            public void onCloseEvent() {
                backClick.onClick(null);
            }
        };
    }

    /**
     * Closes the article only when the scroller's onBackPressed returns a selected article id. The
     * exit animation then runs toward that article's view in the home container, and the flag,
     * back listener and menu state are reset. A null id leaves the scroller open and the state
     * unchanged.
     */
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isShowingWebView) {
                String selectedArticle = singleIssuePageScrollerView.onBackPressed();
                if (selectedArticle != null) {
                    singleIssuePageScrollerView.doExitAnimation(ArticleGroupViewListAdapter.getSelectedArticleView(selectedArticle, homeScreenViewContainer));
                    isShowingWebView = false;
                    removeBackpressedListenerToActivity();
                    ActionManager.sendEnabledStateForMenu(getActivity(), true);
                }
            }

        }
    };
    /**
     * Always reports the back press as handled, even when backClick does not close anything.
     */
    MainActivity.BackPressedListener activityBackPressed = new MainActivity.BackPressedListener() {
        @Override
        public boolean onBackPressed() {
            backClick.onClick(null);
            return true;
        }
    };
}
