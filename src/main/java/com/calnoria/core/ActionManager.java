/*
 * Turns configured actions into local broadcasts for MainActivity and starts the browser, video
 * and tagged activities. handleAction uses getActivityClass to choose between an activity switch
 * broadcast and a fragment switch broadcast, each carrying the action name and its params as a
 * Bundle of strings. The start methods build explicit or implicit intents and hand them to start,
 * which adds task-clearing flags on request and shows an error toast instead of failing when no
 * activity can take the intent.
 */
package com.calnoria.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.calnoria.core.toc.multipleissue.grid.MultipleIssueGridTOCActivity;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupActivity;
import com.calnoria.core.toc.singleissue.grid.SingleIssueArticleActivity;
import com.calnoria.services.model.config.Action;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes menu and content actions to the MainActivity broadcasts, and starts the browsers, video
 * and activities by their ACTION_TAG.
 */
public class ActionManager {

	private static final String TAG = "ActionManager";

	/**
	 * Actions named after an activity are sent as ACTIVITY_SWITCH_INTENT; every other action
	 * replaces the main frame through FRAGMENT_SWITCH_INTENT. A null action does nothing.
	 */
	public static void handleAction(Context context, Action action, int slideMenuId) {
		if (action == null || action.getName() == null) {
			Log.w(TAG, "handleAction: no action");
			return;
		}
		Intent intent;
		// The same lookup that startActivityIntent uses decides the broadcast: a name matching
		// ArticleGroupActivity.ACTION_TAG in any letter case, for example, goes out as an activity
		// switch.
		if (getActivityClass(action.getName()) != null) {
			intent = new Intent(MainActivity.ACTIVITY_SWITCH_INTENT);
		} else {
			intent = new Intent(MainActivity.FRAGMENT_SWITCH_INTENT);
			// Only fragment switches carry the slide menu id; activity switches go out without it.
			intent.putExtra(MainActivity.SLIDE_MENU_ID, slideMenuId);
		}
		intent.putExtra("name", action.getName());
		// toBundle turns null params into an empty Bundle, so receivers always find a params
		// extra.
		intent.putExtra("params", toBundle(action.getParams()));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void sendEnabledStateForMenu(Context context, boolean enabled) {
		Intent intent = new Intent(MainActivity.SET_MENU_ENABLE_STATE);
		intent.putExtra(MainActivity.ENABLED, enabled);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void startInternalBrowser(String url, Activity activity, Map<String, String> refererInfo) {
		// Defaults: bottom bar and URL shown, current task kept.
		startInternalBrowser(url, activity, refererInfo, true, true, false);
	}

	public static void startInternalBrowser(String url, Activity activity, Map<String, String> refererInfo,
			boolean showBottomBar, boolean showUrlInTopbar, boolean clearTask) {
		Intent intent = new Intent(activity, InternalBrowserActivity.class);
		intent.putExtra(InternalBrowserActivity.URL_TO_LOAD, url);
		// Copying into a HashMap lets the map go in as a Serializable extra, whatever Map type the
		// caller passed.
		intent.putExtra(InternalBrowserActivity.REFERER_INFO, new HashMap<String, String>(refererInfo));
		intent.putExtra(InternalBrowserActivity.SHOW_BOTTOM_BAR, showBottomBar);
		intent.putExtra(InternalBrowserActivity.SHOW_URL_IN_TOPBAR, showUrlInTopbar);
		start(activity, intent, clearTask, R.string.internal_browser_error);
	}

	public static void startInternalBrowser(String html, String baseUrl, Activity activity) {
		Intent intent = new Intent(activity, InternalBrowserActivity.class);
		// This variant passes HTML and a base URL in place of a URL to load.
		intent.putExtra(InternalBrowserActivity.HTML, html);
		intent.putExtra(InternalBrowserActivity.BASEURL, baseUrl);
		start(activity, intent, false, R.string.internal_browser_error);
	}

	public static void startExternalBrowser(String url, Activity activity) {
		// An implicit view intent; when no installed app can open the URL, start shows
		// external_browser_error.
		start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false, R.string.external_browser_error);
	}

	public static void startVideoIntent(Activity activity, String videoUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Data and type are set in one call because setData and setType each clear the other.
		intent.setDataAndType(Uri.parse(videoUrl), "video/*");
		start(activity, intent, false, R.string.video_error);
	}

	public static void startActivityIntent(Activity activity, String actionTag, Bundle params) {
		startActivityIntent(activity, actionTag, params, false);
	}

	public static void startActivityIntent(Activity activity, String actionTag, Bundle params, boolean clearTask) {
		Class<? extends Activity> activityClass = getActivityClass(actionTag);
		// An unknown tag only logs; nothing starts and no toast is shown.
		if (activityClass == null) {
			Log.w(TAG, "No activity for action: " + actionTag);
			return;
		}
		Intent intent = new Intent(activity, activityClass);
		intent.putExtras(params);
		start(activity, intent, clearTask, R.string.internal_browser_error);
	}

	private static Class<? extends Activity> getActivityClass(String actionTag) {
		// Tags compare ignoring case, and a null tag matches none, giving null.
		if (ArticleGroupActivity.ACTION_TAG.equalsIgnoreCase(actionTag)) {
			return ArticleGroupActivity.class;
		} else if (MultipleIssueGridTOCActivity.ACTION_TAG.equalsIgnoreCase(actionTag)) {
			return MultipleIssueGridTOCActivity.class;
		} else if (InternalBrowserActivity.ACTION_TAG.equalsIgnoreCase(actionTag)) {
			return InternalBrowserActivity.class;
		} else if (SingleIssueArticleActivity.ACTION_TAG.equalsIgnoreCase(actionTag)) {
			return SingleIssueArticleActivity.class;
		}
		return null;
	}

	/**
	 * With clearTask the activity replaces the task's activities, as a deep link does when the app
	 * is already running.
	 */
	private static void start(Activity activity, Intent intent, boolean clearTask, int errorText) {
		if (clearTask) {
			// CLEAR_TASK takes effect only together with NEW_TASK, so both are added.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "Cannot start " + intent, e);
			Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
		}
	}

	private static Bundle toBundle(Map<String, String> params) {
		Bundle bundle = new Bundle();
		if (params != null) {
			// Each entry becomes a string extra under its own key.
			for (Map.Entry<String, String> param : params.entrySet()) {
				bundle.putString(param.getKey(), param.getValue());
			}
		}
		return bundle;
	}
}
