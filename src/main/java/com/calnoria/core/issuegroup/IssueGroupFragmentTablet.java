/*
 * Shows a publication on a tablet home screen. onResume requests the publication named by the
 * "pubId" argument. When it arrives, the header is set, and on the UI thread the first issue
 * becomes a large 4:3 cover and its articles are loaded by a second request. The remaining issues
 * are laid out in rows of three. Both subscriptions are cancelled in onPause and onDestroy, so
 * each resume fetches the data again. Taps on the menu button and on articles are sent out as
 * local broadcasts.
 */
package com.calnoria.core.issuegroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.common.views.RegularOverscrollListview;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolderHomeScreen;
import com.calnoria.core.issuegroup.viewholder.SummaryListViewItemData;
import com.calnoria.core.issuegroup.viewholder.dynamics.NotSetDynamic;
import com.calnoria.core.menu.SelectMenuItemOnCreationFragment;
import com.calnoria.core.pagescroller.single.SingleIssuePageScrollerView;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.implementations.responses.PublicationResponse;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.article.ArticleSummaryFormatType;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.model.issue.IssueSummary;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class IssueGroupFragmentTablet extends SelectMenuItemOnCreationFragment  {

    public static final String ACTION_TAG = "issue_group_view";
    /**
     * Set by the publication subscriber's onNext and null until the first response; the error
     * handler uses this null check to decide whether to show the error layout.
     */
    protected Publication publication;

    protected RelativeLayout rootView;
    private TextView header;
    private ProgressBar progressBar;
    private Subscription publicationSubscription;
    private RegularOverscrollListview listView;
    /**
     * Asks the list's parent not to intercept touches while the list is touched, so an enclosing
     * scroll container does not steal the gesture; returning false still lets the list handle the
     * event itself.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
    private View errorView;
    private View errorRefresh;

    /**
     * findViewsById must run before initErrorClick, which reads errorRefresh. No data is requested
     * here; loading starts in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_issuegroupview_tablet, container, false);
        findViewsById(rootView);
        initMenuButton(rootView);
        initializeRightSideSettingsMenu(inflater, rootView);
        initErrorClick();
        initListView(rootView);
        return rootView;
    }

    /**
     * Hook for subclasses to add a settings menu to the root layout; the base implementation adds
     * nothing.
     */
    protected void initializeRightSideSettingsMenu(LayoutInflater inflater, RelativeLayout view) {
        //Should be overridden in child classes
    }

    private void initMenuButton(View view) {
        view.findViewById(R.id.topbar_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This fragment does not toggle the menu itself; a receiver of this local
                // broadcast action does.
                Intent i = new Intent("TOGGLE_MENU_INTENT");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
            }
        });
    }

    private void findViewsById(View view) {
        header = (TextView) view.findViewById(R.id.topbar_header);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorView = view.findViewById(R.id.error_layout);
        errorRefresh = view.findViewById(R.id.error_layout_refresh_button);
    }

    private void initErrorClick() {
        errorRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                subscribeToPublication();
            }
        });
    }

    /**
     * Called from onResume and from the error layout's refresh button. The fragment arguments must
     * hold a "pubId" string.
     */
    protected void subscribeToPublication() {
        Bundle bundle = getArguments();
        Observable<PublicationResponse> publicationObservable = ServiceFactory.getPublicationService().getPublicationById(
                bundle.getString("pubId"));
        publicationSubscription = publicationObservable.subscribe(getPublicationSubscriber());

    }

    private void initListView(View view) {
        listView = (RegularOverscrollListview) view.findViewById(R.id.fragment_issuegroupview_listview);
        listView.setOnTouchListener(onTouchListener);
    }

    /**
     * Callbacks can arrive off the main thread, so view changes are posted with runOnUiThread.
     * Both callbacks do nothing once getActivity() is null, that is, once the fragment is
     * detached.
     */
    private Subscriber<PublicationResponse> getPublicationSubscriber() {
        return new Subscriber<PublicationResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("IssueGroupFragmentTablet", "onError: " + e.getMessage());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error layout appears only if no publication has loaded yet;
                            // after a successful load, a later failure such as a resume refetch
                            // leaves the shown content in place.
                            if (publication == null) {
                                errorView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onNext(PublicationResponse publicationResponse) {
                if (getActivity() != null) {
                    Log.d("IssueGroupFragment", "onNext");
                    // Stored before the UI update because displayIssues and openIssue read it from
                    // this field.
                    publication = publicationResponse.getPublication();
                    hideProgressbar(publication.getTitle());
                    updateUIWithPublication();
                }
            }
        };
    }

    private void updateUIWithPublication() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayIssues();
            }
        });

    }

    /**
     * With an empty issue list the newest-issue section is skipped, and initOlderIssues only
     * clears earlier rows because its loop runs zero times.
     */
    protected void displayIssues() {
        if (!publication.getIssues().isEmpty()) {
            initNewestIssue();
            initNewestListArticles();
        }
        initOlderIssues(publication.getIssues());
    }

    /**
     * Articles of the newest issue in section order. LastestArticlesAdapter's constructor writes
     * it, and both the adapter and the list's click handler read it, so a clicked position maps
     * straight to an article.
     */
    private List<ArticleSummary> newestIssueArticles;

    /**
     * Fills the newest issue's header and article count from its summary, then fetches the full
     * issue for the article list. The article list's refresh button also runs this.
     */
    private void initNewestListArticles() {
        IssueSummary issueSummary = publication.getIssues().get(0);
        ((TextView) rootView.findViewById(R.id.issuegroupview_listitem_header)).setText(issueSummary.getTitle());
        ((TextView) rootView.findViewById(R.id.issuegroupview_listitem_subheader)).setText(issueSummary.getNumArticles() + " " + getActivity().getString(R.string.articles));
        subscribeToIssue(issueSummary);
    }

    private Subscription issueSubscription;
    private void subscribeToIssue(IssueSummary issueSummary) {
        // cancel any previous issue request
        if (issueSubscription != null) {
            issueSubscription.unsubscribe();
        }
        final Observable<IssueResponse> issueObservable = ServiceFactory.getIssueService().getIssueById(issueSummary.getPublicationId(), issueSummary.getId());
        issueSubscription = issueObservable.subscribe(getIssueSubscriber());
    }

    List<IssueViewHolder> viewHolders = new ArrayList<>();
    /**
     * Lays out issues 1 to 49 in rows of three; index 0 is the newest issue, shown separately.
     * Each item gets a third of the container's inner width, which is read from the laid-out
     * container.
     */
    protected void initOlderIssues(List<IssueSummary> issueSummaries) {
        LinearLayout olderIssuesContainer = (LinearLayout) rootView.findViewById(R.id.older_issues_container);
        // The first child is kept; only rows from earlier calls are removed, so repeated calls on
        // each resume do not stack duplicate rows.
        removeAllVIewButFirst(olderIssuesContainer);
        viewHolders.clear();
        LinearLayout rowContainer = createRowContainer();
        // Example: a width of 960 with 30 px padding on each side gives (960 - 60) / 3 = 300 px
        // per item.
        final float itemWidth = (olderIssuesContainer.getWidth() - olderIssuesContainer.getPaddingLeft() - olderIssuesContainer.getPaddingRight()) / 3f;

        // Example: 8 issues give items 1 to 7, which makes two full rows and a final row of one.
        for (int i = 1; i < Math.min(50, issueSummaries.size()); i++) {
            IssueViewHolder vh = IssueViewHolder.create(ViewGroup.inflate(getActivity(), R.layout.fragment_issuegroupview_listitem, null));
            rowContainer.addView(vh.getRoot(), new LinearLayout.LayoutParams((int) itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            SummaryListViewItemData summaryListViewItemData = new SummaryListViewItemData(issueSummaries.get(i));
            summaryListViewItemData.dynamicState = new NotSetDynamic();
            vh.populate(summaryListViewItemData, (int) itemWidth, getActivity());
            // viewHolders is cleared above, so it holds only the holders of the current grid.
            viewHolders.add(vh);
            // A full row is attached to the container and a fresh row is started.
            if (rowContainer.getChildCount() == 3) {
                olderIssuesContainer.addView(rowContainer);
                rowContainer = createRowContainer();
            }
        }
        // Attaches a trailing partial row. Full rows were already added in the loop, and an empty
        // row is dropped.
        if (rowContainer.getChildCount() > 0 && rowContainer.getChildCount() < 3) {
            olderIssuesContainer.addView(rowContainer);
        }
    }

    private void removeAllVIewButFirst(LinearLayout olderIssuesContainer) {
        // Children are collected first and removed afterwards, because removing while indexing
        // would shift the remaining children and skip every other one.
        List<View> views = new ArrayList<>();
        for (int i = 1; i < olderIssuesContainer.getChildCount(); i++) {
            views.add(olderIssuesContainer.getChildAt(i));
        }
        for (View v : views) {
            olderIssuesContainer.removeView(v);
        }
    }

    protected LinearLayout createRowContainer() {
        LinearLayout rowContainer = new LinearLayout(getActivity());
        rowContainer.setOrientation(LinearLayout.HORIZONTAL);
        return rowContainer;
    }

    /**
     * Sizes the cover frame to a 4:3 image height plus the progress bar height. The list container
     * gets the image height plus the frame's top margin. Example: a width of 400 gives an image
     * height of 300.
     */
    private void initNewestIssue() {
        FrameLayout newestIssue = (FrameLayout) rootView.findViewById(R.id.newest_issue_imageview);
        newestIssue.removeAllViews();
        int newestIssueHeight = getHeightFromWidthWith4_3_ratio(newestIssue.getWidth());
        ViewGroup.LayoutParams newestIssueLayoutParams = newestIssue.getLayoutParams();
        newestIssueLayoutParams.height = newestIssueHeight + getResources().getDimensionPixelSize(R.dimen.issuegroupview_item_progressbar_height);
        newestIssue.setLayoutParams(newestIssueLayoutParams);

        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.listview_container);
        ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
        // The cast requires the cover frame's parent to be a LinearLayout; otherwise it throws
        // ClassCastException.
        containerLayoutParams.height = newestIssueHeight + ((LinearLayout.LayoutParams) newestIssue.getLayoutParams()).topMargin;
        container.setLayoutParams(containerLayoutParams);

        IssueViewHolderHomeScreen vh = IssueViewHolderHomeScreen.create(newestIssue);
        SummaryListViewItemData summaryListViewItemData = new SummaryListViewItemData(publication.getIssues().get(0));
        summaryListViewItemData.dynamicState = new NotSetDynamic();
        vh.populate(summaryListViewItemData, newestIssue, getActivity());
    }

    /**
     * The result is truncated: width 400 gives 300, and 401 gives 300.75, which truncates to 300.
     */
    public static int getHeightFromWidthWith4_3_ratio(int width) {
        float aspect = 4 / 3f;
        return (int) (width / aspect);
    }

    /**
     * Called from the subscriber's thread, so view changes are posted to the UI thread. It also
     * hides an error layout left by an earlier failure.
     */
    protected void hideProgressbar(final String title) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                header.setText(title);
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if(publicationSubscription != null) {
            publicationSubscription.unsubscribe();
        }
        if(issueSubscription != null) {
            issueSubscription.unsubscribe();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToPublication();
    }

    @Override
    public void onDestroy() {
        if(publicationSubscription != null) {
            publicationSubscription.unsubscribe();
        }
        if(issueSubscription != null) {
            issueSubscription.unsubscribe();
        }
        super.onDestroy();
    }


    /**
     * On error, the list container is shown with a refresh button that runs initNewestListArticles
     * again and so starts a fresh request. On success, that button is hidden and a new adapter is
     * built from the issue.
     */
    private Subscriber<IssueResponse> getIssueSubscriber() {
        return new Subscriber<IssueResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.listview_container).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.article_list_refresh).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.article_list_refresh).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initNewestListArticles();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onNext(final IssueResponse issueResponse) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.article_list_refresh).setVisibility(View.GONE);
                            // The adapter's constructor replaces newestIssueArticles, which the
                            // click listener below reads.
                            listView.setAdapter(new LastestArticlesAdapter(issueResponse.getIssue()));
                            rootView.findViewById(R.id.listview_container).setVisibility(View.VISIBLE);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Index 0 because this list always belongs to the newest
                                    // issue; the tapped article's id is passed along.
                                    openIssue(0, newestIssueArticles.get(position).getArticleId());
                                }
                            });
                        }
                    });
                }
            }
        };
    }

    /**
     * Broadcasts a switch to "article_group_view" with the issue's title, publication id and issue
     * id; "articleId" is added only when it is not null. issueIndex must be a valid index into the
     * publication's issues.
     */
    private void openIssue(int issueIndex, String articleID) {
        Intent i = new Intent("ACTIVITY_SWITCH_INTENT");
        i.putExtra("name", "article_group_view");
        Bundle params = new Bundle();
        params.putString("headerText", publication.getIssues().get(issueIndex).getTitle());
        params.putString("pubId", publication.getIssues().get(issueIndex).getPublicationId());
        params.putString("issueId", publication.getIssues().get(issueIndex).getId());

        if (articleID != null) {
            params.putString("articleId", articleID);
        }
        i.putExtra("params", params);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
    }

    /**
     * Shows the title and excerpt of each article's portrait format. getItem returns null, so
     * callers look up rows by position in newestIssueArticles.
     */
    private class LastestArticlesAdapter extends BaseAdapter {


        public LastestArticlesAdapter(Issue issue) {
            newestIssueArticles = SingleIssuePageScrollerView.buildArticleListOrderedBySection(issue);
        }

        @Override
        public int getCount() {
            return newestIssueArticles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.issue_articles_list_item, null, false);
            }

            if (newestIssueArticles.get(position).getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT) != null) {
                String title = newestIssueArticles.get(position).getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT).getTitle();
                if (title != null) {
                    ((TextView) convertView.findViewById(R.id.header)).setText(title);
                }
                String excerpt = newestIssueArticles.get(position).getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT).getExcerpt();
                if (excerpt != null) {
                    ((TextView) convertView.findViewById(R.id.subheader)).setText(excerpt);
                }
            }
            return convertView;
        }
    }
}
