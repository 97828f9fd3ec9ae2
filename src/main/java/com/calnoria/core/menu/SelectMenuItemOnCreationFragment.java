package com.calnoria.core.menu;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.calnoria.core.MainActivity;

/**
 * On resume, broadcasts the menu item id from the "SLIDE_MENU_ID" argument so that
 * the menu fragment marks the corresponding menu item as selected.
 */
public class SelectMenuItemOnCreationFragment extends Fragment {

	/**
	 * Sends from onResume, after MenuFragment has registered its receiver in its own onResume,
	 * only when hosted by MainActivity. A missing argument sends -1.
	 */
	@Override public void onResume() {
		super.onResume();

		if (getActivity() instanceof MainActivity) {
			Intent intent = new Intent(MenuFragment.SELECT_MENU_ITEM);
			intent.putExtra(MenuFragment.SELECT_MENU_ITEM_ID, getArguments().getInt("SLIDE_MENU_ID", -1));

			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	}
}
