/*
 * Builds a right-side settings popup with one switch for keeping favourites available offline. The
 * constructor inflates the layout into a RightSideSettingsMenu, finds the two status texts and the
 * switch, then wires the switch and sets its state from the favourite service. Each switch change
 * flips which of the two texts is visible and passes the new state to the listener, if one was
 * given. Showing and placing the popup is handed straight to the wrapped RightSideSettingsMenu.
 */
package com.calnoria.core.issuegroup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.common.views.ToggleSwitch;
import com.calnoria.services.factories.ServiceFactory;

public class AvailableOfflineSettingsMenu implements RightSidePopupMenu {

    private AvailableOfflineSettingsListener listener;
    private RightSideSettingsMenu rightSideSettingsMenu;
    private TextView syncTextOff;
    private TextView syncTextOn;
    private ToggleSwitch availableOffline;

    public AvailableOfflineSettingsMenu(LayoutInflater inflater, AvailableOfflineSettingsListener listener) {
        this.listener = listener;
        // Inflated with no parent, so the menu is not on screen until
        // addToViewgroupBelowAnchorParentAligned attaches it.
        rightSideSettingsMenu = (RightSideSettingsMenu) inflater.inflate(R.layout.available_offline_settings_menu, null, false);
        // Views must be found before initOfflineSwitch, which uses the switch and both texts.
        findViews();
        initOfflineSwitch();
    }

    protected void findViews() {
        syncTextOff = (TextView) rightSideSettingsMenu.findViewById(R.id.sync_text_off);
        syncTextOn = (TextView) rightSideSettingsMenu.findViewById(R.id.sync_text_on);
        availableOffline = (ToggleSwitch) rightSideSettingsMenu.findViewById(R.id.available_offline_switch);
    }

    private void initOfflineSwitch() {
        // The change listener is attached before the starting state is applied, so any callback
        // from that setChecked already finds it in place.
        setSwitchChangedAction();
        availableOffline.setChecked(isOfflineTurnedOn());
    }

    private void setSwitchChangedAction() {
        availableOffline.setCheckedChangedListener(new ToggleSwitch.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Exactly one of the two sync texts is shown at a time: the on text when checked,
                // the off text otherwise.
                if (isChecked) {
                    syncTextOff.setVisibility(View.GONE);
                    syncTextOn.setVisibility(View.VISIBLE);
                } else {
                    syncTextOn.setVisibility(View.GONE);
                    syncTextOff.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onAvailableOfflineSwitchChanged(isChecked);
                }
            }
        });
    }

    @Override
    public void toggleMenu() {
        rightSideSettingsMenu.toggleShowSettings();
    }

    @Override
    public void addToViewgroupBelowAnchorParentAligned(RelativeLayout viewGroup, int anchor) {
        rightSideSettingsMenu.addToViewgroupBelowAnchorParentAligned(viewGroup, anchor);
    }

    public boolean isOfflineTurnedOn() {
        // Read from the favourite service on each call rather than cached here.
        return ServiceFactory.getFavouriteService().isAvailableOffline();
    }

    public interface AvailableOfflineSettingsListener {
        void onAvailableOfflineSwitchChanged(boolean isOn);
    }
}
