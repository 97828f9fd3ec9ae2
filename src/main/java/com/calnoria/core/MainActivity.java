/*
 * Hosts the app's single main fragment frame under a sliding menu and turns local broadcasts into
 * navigation. Other screens send FRAGMENT_SWITCH_INTENT, ACTIVITY_SWITCH_INTENT,
 * TOGGLE_MENU_INTENT or SET_MENU_ENABLE_STATE. The four receivers are registered in onResume and
 * removed in onPause, so they act only while the activity is resumed. A fragment switch reuses a
 * fragment found by tag or builds one from its action name, swaps it into the main frame and
 * closes the menu after the next layout pass. Back presses close the menu first and then go to
 * registered listeners, and every touch passes through PopupMenu before normal dispatch.
 */
package com.calnoria.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.common.views.OfflineContextMenu;
import com.calnoria.core.gcm.GcmManager;
import com.calnoria.core.home.HomeFragment;
import com.calnoria.core.issuegroup.FavoriteIssueGroupFragment;
import com.calnoria.core.issuegroup.FavoriteIssueGroupFragmentTablet;
import com.calnoria.core.issuegroup.IssueGroupFragment;
import com.calnoria.core.issuegroup.IssueGroupFragmentTablet;
import com.calnoria.core.issuegroup.favtutorial.TutorialLogic;
import com.calnoria.core.toc.multipleissue.grid.MultipleIssueGridTOCActivity;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupActivity;
import com.calnoria.core.update.UpdateManager;
import com.calnoria.core.urlapi.UrlSchemeManager;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.config.Action;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class MainActivity extends FragmentActivity {

	/**
	 * Broadcast actions, each matched by one IntentFilter in onResume. A fragment switch carries a
	 * "name" extra, an optional "params" bundle and an optional SLIDE_MENU_ID int, while an
	 * activity switch carries "name" and "params".
	 */
	public final static String FRAGMENT_SWITCH_INTENT = "FRAGMENT_SWITCH_INTENT";
	public final static String ACTIVITY_SWITCH_INTENT = "ACTIVITY_SWITCH_INTENT";
	public final static String TOGGLE_MENU_INTENT = "TOGGLE_MENU_INTENT";
	public final static String SET_MENU_ENABLE_STATE = "SET_MENU_ENABLE_STATE";

	/**
	 * Key of the boolean extra read by the SET_MENU_ENABLE_STATE receiver.
	 */
	public final static String ENABLED = "DISBALE";

	/**
	 * Bound in initActivity from the layout. Every receiver and onBackPressed dereference it, so
	 * it must be set before onResume registers the receivers.
	 */
	private SlidingMenu slidingMenu;

	/**
	 * Argument key under which getCreateFragment stores the menu id for a new fragment, or -1 when
	 * the intent carries none.
	 */
	public static final String SLIDE_MENU_ID = "SLIDE_MENU_ID";

	private BroadcastReceiver fragmentSwitchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.hasExtra("name")) {

				// The tag is the string form of the whole extras bundle, not just the name, so a
				// fragment is matched or reused only when the extras render to the same string.
				String tag = intent.getExtras().toString();
				// if we are currently showing a toplevel menu inflated menu, toggle slidemenu
				// and return, no need to refresh the same fragment
				if (getCurrentMainFrame() != null && getCurrentMainFrame().getTag().equals(tag)) {
					if (slidingMenu.isMenuShowing()) {
						slidingMenu.toggle();
					}
					return;
				}

				// Looks for a fragment the fragment manager still holds under this tag, such as
				// one on the back stack, before building a new one.
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

				// if we dont have a fragment already in back stack, create a new one
				if (fragment == null) {
					fragment = getCreateFragment(intent);
				}
				// An unknown action name yields no fragment, and the broadcast is dropped without
				// touching the menu.
				if (fragment == null) {
					return;
				}

				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

				// if we already have a main frame, we need the backstack to be able to navigate back
				if (getCurrentMainFrame() != null) {
					transaction.replace(R.id.main_frame, fragment, tag).addToBackStack(null).commit();

				} else {
					// The first fragment is not put on the back stack, so pressing back from it
					// leaves the activity rather than popping back to an empty main frame.
					transaction.replace(R.id.main_frame, fragment, tag).commit();
				}

				final View mainFrame = findViewById(R.id.main_frame);
				// Closes the menu after the new fragment has been laid out rather than at this
				// point, because commit() only schedules the transaction.
				mainFrame.getViewTreeObserver().addOnGlobalLayoutListener(MainActivity.this.getCloseGlobalLayoutListener());
			} else if (slidingMenu.isMenuShowing()) {
				slidingMenu.toggle();
			}
		}

	};
	private BroadcastReceiver activitySwitcherReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = null;
			// Expects a "name" extra. Names are matched case-insensitively, and any other name
			// starts nothing.
			if (intent.getStringExtra("name").equalsIgnoreCase("article_group_view")) {
				i = new Intent(MainActivity.this, ArticleGroupActivity.class);
			} else if (intent.getStringExtra("name").equalsIgnoreCase("article_feed_group_view")) {
				i = new Intent(MainActivity.this, MultipleIssueGridTOCActivity.class);
			} else if (intent.getStringExtra("name").equalsIgnoreCase("internal_browser")) {
				i = new Intent(MainActivity.this, InternalBrowserActivity.class);
			}
			if (i == null) {
				return;
			}
			// Everything in "params" is copied into the extras of the started activity.
			i.putExtras(intent.getBundleExtra("params"));
			startActivity(i);
		}

	};

	private BroadcastReceiver disableMenuReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Turns sliding of the menu on or off from the extra, and leaves it enabled when the
			// extra is missing.
			slidingMenu.setSlidingEnabled(intent.getBooleanExtra(ENABLED, true));
		}
	};


	private BroadcastReceiver menuToggleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Opens a closed menu or closes an open one. Fragment menu buttons, such as the one in
			// SettingsFragment, send this broadcast.
			slidingMenu.toggle();
		}
	};
	/**
	 * Ordered list of back listeners. Adding ignores duplicates, and onBackPressed walks a copy.
	 */
	List<BackPressedListener> backPressedListenes = new ArrayList<MainActivity.BackPressedListener>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
		GcmManager.init(this);

		// When the activity is launched from a URL, the intent data is handed to UrlSchemeManager.
		if (getIntent().getData() != null) {
			UrlSchemeManager.handleExternalUrlScheme(this, getIntent().getData(), false);
		}
	}

	private void initActivity() {
		setContentView(R.layout.activity_main);
		slidingMenu = (SlidingMenu) findViewById(R.id.activity_main_slidemenu);

		if (TabletUtils.shouldUseTabletFeatures(this)) {

			// on tablets we always want the app to be in landscape
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			// On tablets the menu's behind offset is the display height in pixels minus the tablet
			// menu width. For example, an 800 px height and a 320 px menu give an offset of 480.
			slidingMenu.setBehindOffset((int) (getResources()
					.getDisplayMetrics().heightPixels - getResources()
					.getDimension(R.dimen.menu_width_tablet)));

		}

		// register the popupmenu to the activity
		PopupMenu.registerMenu((OfflineContextMenu) findViewById(R.id.offline_context_meu));

	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the popup wheel is active it takes every touch, and the activity's views see none.
		// Otherwise the popup only records the touch position, and dispatch continues.
		if (PopupMenu.didConsumeTouch(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerCrashManager();
		GcmManager.checkPlayServices(this);

		// Receivers are added here and removed in onPause, so broadcasts sent while the activity
		// is paused are not delivered to it.
		LocalBroadcastManager.getInstance(this).registerReceiver(activitySwitcherReceiver,
				new IntentFilter(ACTIVITY_SWITCH_INTENT));
		LocalBroadcastManager.getInstance(this).registerReceiver(fragmentSwitchReceiver,
				new IntentFilter(FRAGMENT_SWITCH_INTENT));
		LocalBroadcastManager.getInstance(this).registerReceiver(menuToggleReceiver,
				new IntentFilter(TOGGLE_MENU_INTENT));
		LocalBroadcastManager.getInstance(this).registerReceiver(disableMenuReciever, new IntentFilter(SET_MENU_ENABLE_STATE));

		// if no view is currently shown, load the default action
		if (getCurrentMainFrame() == null) {
			// The cached configuration's default menu action fills an empty frame. On later
			// resumes the frame already holds a fragment, so the user's place is kept.
			com.calnoria.services.model.config.Configuration c = ServiceFactory.getConfigService().getCachedConfiguration();

			Action defaultAction = c.getMenu().getDefaultChosenItemAction();
			ActionManager.handleAction(this, defaultAction, c.getMenu().getDefaultChosenMenuItem());
		}

		UpdateManager.doOptionalUpdateCheck(this);
		TutorialLogic.updateIfShouldDisplayTutorial();
	}

	private void registerCrashManager() {

		// Whether crash reports upload automatically follows a boolean resource, and the crash
		// check runs on every resume.
		final boolean autocrashreport = getResources().getBoolean(R.bool.autosendcrashreports);

		Log.i("MainActivity", "Auto send crash reports: " + autocrashreport);

		CrashManager.execute(this, new CrashManagerListener() {

			public boolean shouldAutoUploadCrashes() {
				return autocrashreport;
			}

		});
	}

	@Override
	public void onBackPressed() {
		// a showing slide menu is closed first; otherwise registered listeners may handle the back press
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
			return;
		} else {

			// Every listener is called even after one has handled the press, so all of them see
			// it. The default back happens only when none returns true. A copy is walked, since a
			// listener may remove itself when called.
			if (backPressedListenes.size() > 0) {
				boolean backPressWaseHandled = false;
				for (BackPressedListener listener : new ArrayList<BackPressedListener>(backPressedListenes)) {
					boolean handled = listener.onBackPressed();
					if (handled) {
						backPressWaseHandled = true;
					}
				}
				if (!backPressWaseHandled) {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}

		}

	}

	/**
	 * Builds the fragment for the intent's "name" and gives it the "params" bundle, or an empty
	 * one, plus SLIDE_MENU_ID (-1 when absent) as arguments. It returns null for unknown names,
	 * and fragments built here always get non-null arguments.
	 */
	private Fragment getCreateFragment(Intent intent) {
		Fragment fragment = getFragmentByActionName(intent.getStringExtra("name"));
		Bundle bundle = intent.getBundleExtra("params");
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt(SLIDE_MENU_ID, intent.getIntExtra(SLIDE_MENU_ID, -1));
		if (fragment != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	/**
	 * Returns a one-shot listener that unregisters itself on the first layout pass and then closes
	 * a menu that is showing. Each fragment switch adds a fresh one.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener getCloseGlobalLayoutListener() {
		return new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				View mainFrame = findViewById(R.id.main_frame);
				mainFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle();
				}
			}
		};
	}

	/**
	 * The fragment currently in the main frame, or null before the first switch has committed.
	 */
	private Fragment getCurrentMainFrame() {
		return getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	/**
	 * Maps action names case-insensitively to new fragments. The issue group and favorites views
	 * pick a tablet variant when tablet features are on, and other names give null.
	 */
	private Fragment getFragmentByActionName(String name) {

		Fragment fragment = null;

		if (name.equalsIgnoreCase("home")) {
			fragment = new HomeFragment();
		} else if (name.equalsIgnoreCase("issue_group_view")) {
			if (TabletUtils.shouldUseTabletFeatures(this)) {
				fragment = new IssueGroupFragmentTablet();
			} else {
				fragment = new IssueGroupFragment();
			}

		} else if (name.equalsIgnoreCase("subscription")) {
			fragment = new SubscriptionFragment();
		} else if (name.equalsIgnoreCase("settings")) {
			fragment = new SettingsFragment();
		} else if (name.equalsIgnoreCase("webpage")) {
			fragment = new WebPageFragment();
		} else if (name.equalsIgnoreCase("favorites")) {

			if (TabletUtils.shouldUseTabletFeatures(this)) {
				fragment = new FavoriteIssueGroupFragmentTablet();
			} else {
				fragment = new FavoriteIssueGroupFragment();
			}

		}
		return fragment;
	}

	@Override
	protected void onPause() {
		// Unregisters the same four receivers that onResume registered.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(fragmentSwitchReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(activitySwitcherReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(menuToggleReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(disableMenuReciever);
		super.onPause();
	}

	/**
	 * Duplicates, judged by equals, are ignored, so a listener is called at most once per press.
	 */
	public void addBackpressedListener(BackPressedListener backPressedListener) {
		if (!backPressedListenes.contains(backPressedListener)) {
			backPressedListenes.add(backPressedListener);
		}
	}

	/**
	 * Removing a listener that is not in the list does nothing.
	 */
	public void removeBackpressedListener(BackPressedListener backPressedListener) {

		backPressedListenes.remove(backPressedListener);
	}

	/**
	 * Return true to mark the press as handled. The default back navigation then does not run,
	 * though the other listeners are still called.
	 */
	public interface BackPressedListener {
		public boolean onBackPressed();
	}

}
