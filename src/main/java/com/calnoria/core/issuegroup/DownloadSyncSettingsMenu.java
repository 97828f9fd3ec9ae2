/*
 * Builds a right-side settings popup with two switches, one for new-issue notifications and one
 * for automatic download of new issues. The constructor inflates the layout, finds both switches
 * and then hooks their change listeners, in that order because hooking needs the switches. Each
 * switch reports its new state to the matching listener method. Nothing here sets the switches'
 * starting state or stores the choice. Showing and placing the popup is handed to the wrapped
 * RightSideSettingsMenu.
 */
package com.calnoria.core.issuegroup;

import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.core.common.views.ToggleSwitch;

public class DownloadSyncSettingsMenu implements RightSidePopupMenu {

    private DownloadSyncSettingsListener listener;
    private RightSideSettingsMenu rightSideSettingsMenu;

    private ToggleSwitch notifyOnNewIssueSwitch;
    private ToggleSwitch automaticallyDownloadNewIssuesSwitch;

    public DownloadSyncSettingsMenu(LayoutInflater inflater, DownloadSyncSettingsListener downloadSyncSettingsListener) {
        this.listener = downloadSyncSettingsListener;
        rightSideSettingsMenu = (RightSideSettingsMenu) inflater.inflate(R.layout.download_sync_settings_menu, null, false);
        findViews();
        hookCheckedChangeListeners(this.listener);
    }

    /**
     * The listener is passed in and captured by both callbacks; a null listener makes the switches
     * report to no one.
     */
    protected void hookCheckedChangeListeners(final DownloadSyncSettingsListener listener) {
        notifyOnNewIssueSwitch.setCheckedChangedListener(new ToggleSwitch.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (listener != null) {
                    listener.onNotifyNewIssueSwitchChanged(isChecked);
                }
            }
        });
        automaticallyDownloadNewIssuesSwitch.setCheckedChangedListener(new ToggleSwitch.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (listener != null) {
                    listener.onAutomaticallyDownloadNewIssuesSwitchChanged(isChecked);
                }
            }
        });
    }

    protected void findViews() {
        // These ids must match the switches in download_sync_settings_menu, because a missing id
        // yields a null view and hooking its listener then throws.
        notifyOnNewIssueSwitch = (ToggleSwitch) rightSideSettingsMenu.findViewById(R.id.notifiy_new_issue_switch);
        automaticallyDownloadNewIssuesSwitch = (ToggleSwitch) rightSideSettingsMenu.findViewById(R.id.automatic_download_issue_switch);
    }

    @Override
    public void toggleMenu() {
        rightSideSettingsMenu.toggleShowSettings();
    }

    @Override
    public void addToViewgroupBelowAnchorParentAligned(RelativeLayout viewGroup, int anchor) {
        rightSideSettingsMenu.addToViewgroupBelowAnchorParentAligned(viewGroup, anchor);
    }

    public interface DownloadSyncSettingsListener {
        void onNotifyNewIssueSwitchChanged(boolean isOn);
        void onAutomaticallyDownloadNewIssuesSwitchChanged(boolean isOn);
    }
}
