/*
 * Tablet fragment that lays out the user's favourite issues as a grid, three per row, inside the
 * older-issues container. subscribeToPublication drops any earlier subscription, then listens to
 * the favourites ordered by date. Each emission is filtered to issue summaries and rebuilt into
 * the grid on the UI thread, and the empty state is toggled to match. Removing a favourite from
 * any cell calls subscribeToPublication again, so the grid is rebuilt from fresh data. The
 * settings popup and its offline switch work as in the phone fragment, and onDestroy ends the
 * subscription.
 */
package com.calnoria.core.issuegroup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.core.issuegroup.viewholder.SummaryListViewItemData;
import com.calnoria.core.issuegroup.viewholder.dynamics.NotSetDynamic;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.Summary;
import com.calnoria.services.model.issue.IssueSummary;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class FavoriteIssueGroupFragmentTablet extends IssueGroupFragmentTablet {

    private RightSidePopupMenu settingsMenu;

    /**
     * Held so that a new subscription can replace the old one and onDestroy can end it.
     */
    private Subscription favoritesSubscription;

    public static final String ACTION_TAG = "favorites";

    protected RightSidePopupMenu createSettingsMenu(LayoutInflater inflater) {
        return new AvailableOfflineSettingsMenu(inflater, getAvailableOfflineSettingsListener());
    }

    @Override
    protected void initializeRightSideSettingsMenu(LayoutInflater inflater, RelativeLayout view) {
        settingsMenu = createSettingsMenu(inflater);
        settingsMenu.addToViewgroupBelowAnchorParentAligned(view, R.id.topbar);

        View settingsMenuButton = view.findViewById(R.id.topbar_extra_menu_button);
        settingsMenuButton.setVisibility(View.VISIBLE);

        settingsMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsMenu.toggleMenu();
            }
        });
    }

    private AvailableOfflineSettingsMenu.AvailableOfflineSettingsListener getAvailableOfflineSettingsListener() {
        return new AvailableOfflineSettingsMenu.AvailableOfflineSettingsListener() {
            @Override
            public void onAvailableOfflineSwitchChanged(boolean isOn) {
                ServiceFactory.getFavouriteService().setAvailableOffline(isOn);
            }
        };
    }

    @Override
    protected void subscribeToPublication() {

        // The previous stream is cancelled first, so repeated calls, such as after a favourite is
        // removed, never leave two subscriptions updating the same grid.
        if (favoritesSubscription != null) {
            favoritesSubscription.unsubscribe();
        }
        favoritesSubscription = ServiceFactory.getFavouriteService().listFavoritesOrderedByDate()
               .subscribe(new Subscriber<List<Summary>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Activity activity = getActivity();
                    // The fragment may be detached when the result arrives; there is then no
                    // activity to post to, and the result is dropped.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On error the favourites are shown as empty and the progress bar is
                            // cleared with the favourites header.
                            rootView.findViewById(R.id.empty_state).setVisibility(View.VISIBLE);
                            hideProgressbar(getResources().getString(R.string.favorites_app_bar_header));
                        }
                    });
                }

                @Override
                public void onNext(final List<Summary> issueSummaries) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<IssueSummary> issueSummaryList = new ArrayList<>();

                            // Only summaries of type ISSUE are kept and cast to IssueSummary;
                            // other kinds of favourites are left out of the grid.
                            for (Summary issue : issueSummaries) {
                                if (issue.getType() == Summary.Type.ISSUE) {
                                    issueSummaryList.add((IssueSummary)issue);
                                }
                            }
                            initOlderIssues(issueSummaryList);
                            // The empty state follows the filtered list, so favourites that hold
                            // only non-issue summaries still show as empty.
                            if(issueSummaryList.size() == 0) {
                                rootView.findViewById(R.id.empty_state).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.empty_state).setVisibility(View.GONE);
                            }
                            hideProgressbar(getResources().getString(R.string.favorites_app_bar_header));
                        }
                    });
                }
            });
    }

    @Override
    public void onDestroy() {
        if (favoritesSubscription != null) {
            favoritesSubscription.unsubscribe();
            // Cleared so a later null check sees no live subscription.
            favoritesSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initOlderIssues(List<IssueSummary> issueSummaries) {

        LinearLayout olderIssuesContainer = (LinearLayout) rootView.findViewById(R.id.older_issues_container);
        // Old cells are cleared so each call builds the grid anew.
        olderIssuesContainer.removeAllViews();
        LinearLayout rowContainer = createRowContainer();

        // One third of the container's inner width. A 900 px container with 30 px padding on each
        // side gives cells of 280 px.
        float itemWidth = ((float)(olderIssuesContainer.getWidth() - olderIssuesContainer.getPaddingLeft() - olderIssuesContainer.getPaddingRight())) / 3;

        // At most 50 favourites are placed, so with 60 favourites the last 10 are left out.
        for (int i = 0; i < Math.min(50, issueSummaries.size()); i++) {

            IssueViewHolder vh = IssueViewHolder.create(ViewGroup.inflate(getActivity(), R.layout.fragment_issuegroupview_listitem, null));
            rowContainer.addView(vh.getRoot(), new LinearLayout.LayoutParams((int) itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            vh.setRemoveFavoriteListener(new IssueViewHolder.RemoveFavoriteListener() {
                @Override
                public void removeFavorite() {
                    // Subscribing again reloads the favourites and rebuilds the grid without the
                    // removed one.
                    subscribeToPublication();
                }
            });

            SummaryListViewItemData summaryListViewItemData = new SummaryListViewItemData(issueSummaries.get(i));
            // Each cell gets a NotSetDynamic state before populate draws it.
            summaryListViewItemData.dynamicState = new NotSetDynamic();
            vh.populate(summaryListViewItemData, (int)itemWidth, getActivity());

            // A full row of three is added and a new row is started. With 7 items this adds two
            // rows here and leaves one item for after the loop.
            if(rowContainer.getChildCount() == 3){
                olderIssuesContainer.addView(rowContainer);
                rowContainer = createRowContainer();
            }
        }

        // Adds the last partial row. A full row was already added inside the loop, and an empty
        // row is skipped.
        if (rowContainer.getChildCount() > 0 && rowContainer.getChildCount() < 3) {
            olderIssuesContainer.addView(rowContainer);
        }
    }

}
