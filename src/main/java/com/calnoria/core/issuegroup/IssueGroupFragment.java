/*
 * Phone fragment that shows the issues of one publication in an overscrolling list, with a top-bar
 * menu button, a progress bar, an error view with retry and an empty-state view. onCreateView
 * builds the views and the adapter. onResume subscribes to the publication named by the pubId
 * argument, and onPause and onDestroy cancel that subscription. Each emission sets the header and
 * list through displayIssues on the UI thread, while an error shows the error view only if the
 * adapter is not loaded. Subclasses replace the empty state, settings menu and data source through
 * the protected hooks.
 */
package com.calnoria.core.issuegroup;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.menu.SelectMenuItemOnCreationFragment;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.PublicationResponse;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.Summary;

import java.util.List;

import no.velmetia.overscroll.OverscrollListView;
import no.velmetia.overscroll.overscrolltranslator.FlipXTranslator;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class IssueGroupFragment extends SelectMenuItemOnCreationFragment {

    public static final String ACTION_TAG = "issue_group_view";
    private TextView header;
    private OverscrollListView listView;
    /**
     * Protected so that subclasses can set adapter options before calling displayIssues.
     */
    protected IssueGroupViewListAdapter listAdapter;
    /**
     * Set by each subscribeToPublication and cancelled by unsubscribeToPublication.
     */
    private Subscription publicationSubscription;
    private ProgressBar progressBar;
    private View errorView;
    private View emptyState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_issuegroupview, container, false);

        View menuButton = view.findViewById(R.id.topbar_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu toggle is sent as a local broadcast, not a direct call, so whichever
                // receiver registered for this action handles it.
                Intent intent = new Intent("TOGGLE_MENU_INTENT");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });

        this.header = (TextView) view.findViewById(R.id.topbar_header);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.errorView = view.findViewById(R.id.error_layout);

        // Subclasses supply the empty-state layout. It is added at full size before the settings
        // menu, so the menu is drawn above it.
        emptyState = inflateEmptyStateView(inflater);
        view.addView(emptyState, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initializeRightSideSettingsMenu(inflater, view);

        View errorRefresh = view.findViewById(R.id.error_layout_refresh_button);
        errorRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                subscribeToPublication();
            }
        });

        listView = (OverscrollListView) view.findViewById(R.id.fragment_issuegroupview_listview);

        View headerView = createHeaderView();
        // The header is a blank 50 dp spacer added before the adapter is set.
        listView.addHeaderView(headerView);

        listAdapter = new IssueGroupViewListAdapter(getActivity());
        // After each change notification, the empty state shows when the adapter reports zero
        // items and hides otherwise.
        listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(listAdapter.getCount() == 0) {
                    emptyState.setVisibility(View.VISIBLE);
                } else {
                    emptyState.setVisibility(View.GONE);
                }
            }
        });
        listView.setAdapter(listAdapter);
        listView.setOverscrollTranslator(new FlipXTranslator());

        return view;
    }

    /**
     * The default empty state is a blank view, so the base fragment shows nothing extra when
     * empty.
     */
    protected View inflateEmptyStateView(LayoutInflater inflater) {
        return new View(getActivity());
    }

    protected void initializeRightSideSettingsMenu(LayoutInflater inflater, RelativeLayout view) {
        // By default does nothing, not every fragment has a menu
    }

    /**
     * The base initializeRightSideSettingsMenu does not call this; an override that builds a menu
     * can use it.
     */
    protected RightSidePopupMenu createSettingsMenu(LayoutInflater inflater) {
        return new DownloadSyncSettingsMenu(inflater, getDownloadSyncSettingsListener());
    }

    /**
     * Both callbacks ignore the switch state, so the default menu changes nothing.
     */
    private DownloadSyncSettingsMenu.DownloadSyncSettingsListener getDownloadSyncSettingsListener() {
        return new DownloadSyncSettingsMenu.DownloadSyncSettingsListener() {
            @Override
            public void onNotifyNewIssueSwitchChanged(boolean isOn) {

            }

            @Override
            public void onAutomaticallyDownloadNewIssuesSwitchChanged(boolean isOn) {

            }
        };
    }

    private View createHeaderView() {
        // Converts 50 dp to pixels; at density 2.0 this gives 100 px, truncated to int.
        int viewHeight = (int) (50 * getResources().getDisplayMetrics().density);
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewHeight));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The stream stays active only between onResume and onPause.
        unsubscribeToPublication();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToPublication();
    }

    protected void unsubscribeToPublication() {
        if (publicationSubscription != null) {
            publicationSubscription.unsubscribe();
        }
    }

    protected void subscribeToPublication() {
        // The fragment must be created with arguments holding pubId. getArguments returns null
        // otherwise, and the next call then throws.
        Bundle bundle = getArguments();

        Observable<PublicationResponse> publicationObservable = ServiceFactory.getPublicationService()
                .getPublicationById(bundle.getString("pubId"));

        publicationSubscription = publicationObservable.subscribe(getSubscriber());
    }

    private Subscriber<PublicationResponse> getSubscriber() {
        return new Subscriber<PublicationResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("IssueGroupFragment", "onPublicationError: " + e.getMessage());
                // An error that arrives after the fragment is detached is only logged.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once the adapter is loaded, an error leaves the shown list in place
                            // instead of replacing it with the error view.
                            if (!listAdapter.isLoaded()) {
                                errorView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onNext(PublicationResponse publicationResponse) {
                if(getActivity() != null) {
                    Log.d("IssueGroupFragment", "onPublicationUpdated");
                    // The publication is read on the callback thread, and only the view update is
                    // posted to the UI thread.
                    final Publication publication = publicationResponse.getPublication();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayIssues(publication.getTitle(), publication.getIssues());
                        }
                    });
                }
            }
        };
    }

    protected void displayIssues(String pageHeaderText, List<? extends Summary> issueSummaryList) {
        header.setText(pageHeaderText);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        listAdapter.setIssues(issueSummaryList);
        // notifyDataSetChanged also fires the observer that toggles the empty state.
        listAdapter.notifyDataSetChanged();

        // The list fades in over 300 ms only when the adapter still reports not loaded after the
        // new issues are set.
        if (!listAdapter.isLoaded()) {
            ObjectAnimator.ofFloat(listView, View.ALPHA, 0f, 1f).setDuration(300).start();
        }
    }

    @Override
    public void onDestroy() {
        unsubscribeToPublication();
        super.onDestroy();
    }
}
