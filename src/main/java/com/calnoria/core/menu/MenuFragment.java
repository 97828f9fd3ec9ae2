/*
 * Hosts the menu. The view shows the app version, and the menu_btn_powered image opens the
 * homepage in the internal browser. onResume subscribes to the configuration service and registers
 * a local broadcast receiver for selection requests, and onPause undoes both. A configuration
 * whose hash differs from the last one seen, or the first one received, rebuilds the
 * ExpandableMenuLayout on the UI thread. Broadcasts carrying SELECT_MENU_ITEM_ID mark the matching
 * row activated.
 */
package com.calnoria.core.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoria.core.ActionManager;
import com.calnoria.core.R;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.ConfigurationResponse;
import com.calnoria.services.model.config.Configuration;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class MenuFragment extends Fragment {
    /**
     * Broadcast action for selecting a menu item. The id travels in the SELECT_MENU_ITEM_ID extra.
     */
    public static final String SELECT_MENU_ITEM = "SELECT_MENU_ITEM";
    public static final String SELECT_MENU_ITEM_ID = "SELECT_MENU_ITEM_ID";

    /**
     * Last configuration and its hash, which isConfigDifferent uses to skip rebuilding the menu
     * when a response repeats.
     */
    private Configuration currentConfig;
    private String currentConfigHash;
    private Subscription configSubscription;
	private View rootView;


    public MenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    						 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        TextView versionTextView = (TextView) rootView.findViewById(R.id.menu_app_version);
        String versionString = createVersionString();
        versionTextView.setText(versionString);
		
		ImageView btnPowered = (ImageView) rootView.findViewById(R.id.menu_btn_powered);
		btnPowered.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ActionManager.startInternalBrowser(getString(R.string.calnoria_homepage), getActivity(), new HashMap<String, String>());
			}
		});
		
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();

        Observable<ConfigurationResponse> configObservable = ServiceFactory.getConfigService().getConfiguration();
        // A new subscription is made on every resume and released in onPause, so the two calls
        // must stay paired.
        configSubscription = configObservable
                .subscribe(new Subscriber<ConfigurationResponse>() {
                    @Override public void onCompleted() {
                    }

                    @Override public void onError(Throwable e) {
                        Log.w("MenuFragment", "onError: " + e.getClass().getName());
                    }

                    @Override public void onNext(ConfigurationResponse configurationResponse) {
                        final Configuration newConfig = configurationResponse.getConfiguration();
						// Computed before currentConfig and currentConfigHash are overwritten,
						// because afterwards the hashes would compare equal.
						final boolean isConfigDifferent = isConfigDifferent(configurationResponse);

						currentConfig = configurationResponse.getConfiguration();
                        currentConfigHash = configurationResponse.getHash();


						// The rebuild touches views, so it is posted with runOnUiThread. With no
						// activity it is skipped, but the hash is already stored, so the same
						// configuration will not rebuild the menu later.
						if (getActivity() != null && isConfigDifferent) {

							getActivity().runOnUiThread(new Runnable() {
								@Override public void run() {
                                    ExpandableMenuLayout menuLayout = ((ExpandableMenuLayout) rootView.findViewById(R.id.menu_layout));

                                    menuLayout.setMenu(newConfig.getMenu());
								}
							});
						}
                    }
                });

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(selectmenuItemReciever,
                new IntentFilter(SELECT_MENU_ITEM));
    }

	/**
	 * True for the first response or when the hash has changed. The response hash must not be
	 * null, because equals is called on it.
	 */
	private boolean isConfigDifferent(ConfigurationResponse configurationResponse) {
		return currentConfig == null || !configurationResponse.getHash().equals(currentConfigHash);
	}

    @Override public void onPause() {
        super.onPause();
        configSubscription.unsubscribe();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(selectmenuItemReciever);
    }

    private BroadcastReceiver selectmenuItemReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches no item and so deactivates every row.
            setSelectedMenuItemById(intent.getIntExtra(SELECT_MENU_ITEM_ID, -1));
        }
    };

	/**
	 * Fills the menu_app_version_text format with versionName and versionCode. If the package
	 * lookup fails, the text stays empty.
	 */
	private String createVersionString() {
		String versionText = "";
		
		try {
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionText = getString(R.string.menu_app_version_text, packageInfo.versionName, packageInfo.versionCode);
						
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionText;
	}

    /**
     * rootView is read directly, so onCreateView must have run first.
     */
    public void setSelectedMenuItemById(int id) {
        ExpandableMenuLayout menuLayout = ((ExpandableMenuLayout) rootView.findViewById(R.id.menu_layout));
        menuLayout.setSelectedGroupItem(id);
    }
}
