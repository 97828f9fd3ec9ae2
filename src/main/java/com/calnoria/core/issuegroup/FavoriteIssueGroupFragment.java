/*
 * Phone fragment that shows the user's favourite issues in the list inherited from
 * IssueGroupFragment, in place of a single publication. It supplies a favourites empty-state view
 * and an offline-availability settings popup opened from the top bar's extra button, and writes
 * the switch state back to the favourite service. On resume it subscribes to the favourites
 * ordered by date and redraws the list on the UI thread for each emission.
 */
package com.calnoria.core.issuegroup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.Summary;

import java.util.List;

import rx.Subscriber;

public class FavoriteIssueGroupFragment extends IssueGroupFragment {

    private RightSidePopupMenu settingsMenu;

    public static final String ACTION_TAG = "favorites";

    @Override
    protected View inflateEmptyStateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.favorites_empty_state, null);
    }

    @Override
    protected RightSidePopupMenu createSettingsMenu(LayoutInflater inflater) {
        return new AvailableOfflineSettingsMenu(inflater, getAvailableOfflineSettingsListener());
    }

    @Override
    protected void initializeRightSideSettingsMenu(LayoutInflater inflater, RelativeLayout view) {
        // The menu is created and anchored below the top bar before the button that toggles it is
        // shown.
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
                // The switch state goes straight to the favourite service, which is also where the
                // menu reads its starting state.
                ServiceFactory.getFavouriteService().setAvailableOffline(isOn);
            }
        };
    }

    /**
     * Empty override: the favourites subscription below is not stored, so pause and destroy have
     * nothing to cancel.
     */
    @Override
    protected void unsubscribeToPublication() {
    }

    @Override
    protected void subscribeToPublication() {

        ServiceFactory.getFavouriteService().listFavoritesOrderedByDate()
               .subscribe(new Subscriber<List<Summary>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(final List<Summary> issueSummaries) {
                    // The adapter and views are only touched on the UI thread, so the update is
                    // posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.setRemoveItemOnDefavorite(true);
                            displayIssues(getResources().getString(R.string.favorites_app_bar_header), issueSummaries);
                        }
                    });
                }
            });
    }

}
